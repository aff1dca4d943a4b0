/*
 * Converts readings from the "instantactivity" node into JSON records naming the current instant
 * activity. startPolling builds the node around a callback, applies the option and adds the node
 * to the poller, and stopPolling removes it. On add, the callback starts the node and reports
 * onStarted; on removal, it stops the node and reports onStopped. On each poll it reads
 * "instant_activity_data" from the node's fd, maps the "typeclass" code to a label and sends the
 * serialized InstantActivityData through onData.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

/**
 * Instant activity data looper
 *
 */
public class InstantActivityDataLooper extends DataLooper {

    /**
     * Indexed by typeclass: 0 "No_Instant", 1 walking, 2 running, 3 sedentary, 4 jumping; values
     * outside 0–4 fail the poll with an index error.
     */
    static final String[] instantActivityLabels = new String[]{
            "No_Instant", "Instant_Walking", "Instant_Running",
            "Instant_Sedentary", "Instant_Jumping"
    };


    /**
     * Written by startPolling and read by stopPolling, so both act on the same node.
     */
    private DataNode node;

    @Override
    protected final void startPolling(DataPoller poller, String option) throws Exception {
        node = createNode("instantactivity", 44, new DataNode.Callback() {
            @Override
            public void onNodeAdded(DataNode node) throws Exception {
                node.start();
                getCallback().onStarted(self());
            }

            @Override
            public void onNodeRemoved(DataNode node) throws Exception {
                node.stop();
                getCallback().onStopped(self());
            }

            @Override
            public void onNodePolled(DataNode node) throws Exception {
                try {
                    Integer fd = node.fd();
                    if (fd == null) {
                        throw new Exception("node fd is null");
                    }
                    Map<String, Object> map = node.mapFromFd(fd, "instant_activity_data");
                    if (map == null) {
                        throw new Exception("map from fd failed");
                    }
                    // The code is read under "typeclass", while the null-check message names the
                    // looper instead of the key.
                    Integer typeclass = (Integer) map.get("typeclass");
                    if (typeclass == null) {
                        throw new Exception("instantactivity is null from map");
                    }
                    InstantActivityData data = new InstantActivityData();
                    data.value = instantActivityLabels[typeclass];
                    String text = getGson().toJson(data);
                    getCallback().onData(self(), text);
                } catch (Exception e) {
                    // Explicit checks, cast errors and index errors all leave as one wrapped
                    // Exception.
                    throw new Exception(e);
                }

            }

            @Override
            public void onError(DataNode node, String error) {
                try {
                    InstantActivityData data = new InstantActivityData();
                    // Error records keep value null and put this message in place of the default
                    // "none".
                    data.error = "Error in Reading Thread of InstantActivity: " + error;
                    String text = getGson().toJson(data);
                    getCallback().onError(self(), text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if(node == null){
            throw new Exception("Failed to create DataNode");
        }

        // The option is applied first, so the node is configured before the poller takes it over.
        node.configFromOption(option);
        poller.addNode(node);
    }


    @Override
    protected final void stopPolling(DataPoller poller) {
        poller.removeNode(node);
    }

    /** data structure of Instant activity looper */

    public static class InstantActivityData {
        /** Instant Activity recognition label */
        public String value;

        /** error information */
        public String error = "none";
    }

}
