/*
 * Control-thread message that removes every node at once. After the wake-and-wait handshake, it
 * calls onNodeRemoved for each node and empties the list before letting the poll thread rebuild.
 */
package com.intel.aware.csp.datalooper;

class DataPoller$4 extends Msg{
    private DataPoller poller;
    DataPoller$4(DataPoller pl,Object ...args) {super(args); poller = pl;}
    @Override
    public void run() {
        if(!poller.running) return;

        try {
            poller.writeStream.write(0);
            poller.doneLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A callback that throws is only printed, and the remaining nodes are still processed.
        for(DataNode node : poller.nodes){
            try {
                DataNode.Callback cb = node.callback();
                cb.onNodeRemoved(node);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        // Every node is cleared, even the ones whose stop failed.
        poller.nodes.clear();
        try {
            poller.readyLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
