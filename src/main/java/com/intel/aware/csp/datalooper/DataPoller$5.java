/*
 * Control-thread message that shuts the poller down: it removes all nodes, closes the wake pipe,
 * stops and joins the poll thread, quits the control thread and clears the singleton.
 */
package com.intel.aware.csp.datalooper;

import android.util.Log;

class DataPoller$5 extends Msg{
    private DataPoller poller;
    DataPoller$5(DataPoller pl,Object ...args) { super(args); poller = pl;}
    @Override
    public void run() {
        if(!poller.running) return;

        //clear all nodes
        try {
            // The same handshake as the node edits, so nodes and nodeByFd are cleared only while
            // the poll thread is parked.
            poller.writeStream.write(0);
            poller.doneLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }

        for(DataNode node : poller.nodes){
            try {
                DataNode.Callback cb = node.callback();
                cb.onNodeRemoved(node);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        poller.nodes.clear();
        poller.nodeByFd.clear();

        //close stream/pfd
        try {
            // Closing each stream also closes its descriptor, so the descriptors are only set to
            // null.
            if(poller.writeStream != null) {
                poller.writeStream.close();
                poller.writeStream = null;
                poller.writePfd = null;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(poller.readStream != null) {
                poller.readStream.close();
                poller.readStream = null;
                poller.readPfd = null;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        //stop poller thread
        try {
            // running must be false before the permit is released. The poll thread then wakes on
            // readyLock, sees the flag and leaves its loop, which lets the join return.
            poller.running = false;
            poller.readyLock.release();
            poller.pollThread.join();
        }catch (Exception e) {
            e.printStackTrace();
        }

        //stop control thread & handler
        if(poller.controlThread != null) {
            // This message is itself running on the looper being quit; the quit lets it finish but
            // drops messages still queued after it.
            poller.controlThread.quit();
            poller.controlThread = null;
            poller.controlHandler = null;
        }

        Log.i("DataPoller", "DataPoller quit");
        // From here on, get() builds a fresh poller. This instance keeps a null controlHandler, so
        // addNode on it throws and its other calls return.
        DataPoller.del();
    }
}
