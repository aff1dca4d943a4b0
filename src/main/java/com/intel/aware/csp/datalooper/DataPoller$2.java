/*
 * Control-thread message that adds one node to the poller. It wakes the poll thread and waits
 * until polling has stopped, starts the node through onNodeAdded, and then lets the poll thread
 * rebuild its poll set with the node's descriptor.
 */
package com.intel.aware.csp.datalooper;

class DataPoller$2 extends Msg{
    private DataPoller poller;
    DataPoller$2(DataPoller pl,Object ...args) { super(args); poller = pl;}
    @Override
    public void run() {
        // Once shutdown has cleared running, queued add requests are dropped silently.
        if(!poller.running) return;
        DataNode nodeToAdd = (DataNode)args[0];

        try {
            // The byte wakes the poll thread out of its native poll. The acquire then blocks until
            // that thread has stopped polling, so nodes is never edited while it is being read.
            poller.writeStream.write(0);
            poller.doneLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // onNodeAdded runs before the node joins the list so that it has started and has an fd
            // at the next rebuild. If it throws, the node is not added and onError reports the
            // failure.
            DataNode.Callback cb = nodeToAdd.callback();
            cb.onNodeAdded(nodeToAdd);
            poller.nodes.add(nodeToAdd);
        } catch (Exception e) {
            e.printStackTrace();
            DataNode.Callback cb = nodeToAdd.callback();
            cb.onError(nodeToAdd, e.getMessage());
        }

        try {
            // Hands the permit back so the poll thread can rebuild its poll set.
            poller.readyLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
