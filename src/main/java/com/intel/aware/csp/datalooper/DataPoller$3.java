/*
 * Control-thread message that removes one node from the poller. It uses the same wake-and-wait
 * handshake as adding, and the node's onNodeRemoved runs while the poll thread is parked.
 */
package com.intel.aware.csp.datalooper;

class DataPoller$3 extends Msg{
    private DataPoller poller;
    DataPoller$3(DataPoller pl,Object ...args) { super(args); poller = pl;}
    @Override
    public void run() {
        if(!poller.running) return;

        // Removing a node that is not in the list still stops it through onNodeRemoved.
        DataNode nodeToRm = (DataNode)args[0];

        try {
            poller.writeStream.write(0);
            poller.doneLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The node leaves the list before its callback runs, so it is gone from the next poll set
        // even if stopping it throws.
        poller.nodes.remove(nodeToRm);
        try {
            DataNode.Callback cb = nodeToRm.callback();
            cb.onNodeRemoved(nodeToRm);
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            // Releasing the permit lets the poll thread rebuild its poll set without the removed
            // node's fd.
            poller.readyLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
