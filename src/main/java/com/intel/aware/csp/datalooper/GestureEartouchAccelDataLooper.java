/*
 * Turns readings from the "eartoucha" node into JSON label records for the looper's callback.
 * startPolling creates the node with an anonymous DataNode.Callback, applies the option string and
 * hands the node to the DataPoller; stopPolling removes that same node. When the poller adds the
 * node, the callback starts it and reports onStarted; when it removes the node, the callback stops
 * it and reports onStopped. On each poll it reads the "gesture_eartouch_data" map from the node's
 * fd, maps the "eartouch" code to a label and sends the serialized EartouchData through onData.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

/**
 * Gesture Eartouch data looper
 *
 */
public class GestureEartouchAccelDataLooper extends DataLooper {

    /**
     * Indexed by the raw "eartouch" code: 0 is "None", 1 "EarTouch", 2 "EarTouchBack"; any other
     * code throws ArrayIndexOutOfBoundsException inside onNodePolled.
     */
    static String[] eartouchLabels = {
            "None", "EarTouch", "EarTouchBack",
    };

    /**
     * Written by startPolling and read by stopPolling, so stopPolling acts on the node stored by
     * the latest start.
     */
    private DataNode node;

    @Override
    protected final void startPolling(final DataPoller poller, String option) throws Exception {
        node = createNode("eartoucha", 50, new DataNode.Callback() {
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
                    Map<String, Object> map = node.mapFromFd(fd, "gesture_eartouch_data");
                    if (map == null) {
                        throw new Exception("map from fd failed");
                    }
                    // A value that is not an Integer fails the cast, and a missing one fails the
                    // check below; either way no record is sent for this poll.
                    Integer eartouch = (Integer) map.get("eartouch");
                    if (eartouch == null) {
                        throw new Exception("eartouch is null from map");
                    }
                    EartouchData data = new EartouchData();
                    data.value = eartouchLabels[eartouch];
                    String text = getGson().toJson(data);
                    getCallback().onData(self(), text);
                } catch (Exception e) {
                    // Every failure above, including cast and index errors, leaves as a plain
                    // Exception whose cause is the original.
                    throw new Exception(e);
                }

            }

            @Override
            public void onError(DataNode node, String error) {
                try {
                    EartouchData data = new EartouchData();
                    // Error records leave value unset and replace the default "none" in error, so
                    // a consumer can tell them apart from data records by that field.
                    data.error = "Error in Reading Thread of Gesture: " + error;
                    String text = getGson().toJson(data);
                    getCallback().onError(self(), text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Checked before the node is configured or registered, so a failed createNode ends
        // startPolling with an exception.
        if(node == null){
            throw new Exception("Failed to create DataNode");
        }

        node.configFromOption(option);
        poller.addNode(node);
    }


    @Override
    protected final void stopPolling(DataPoller poller) {
        poller.removeNode(node);
    }

    /** data structure of EARTOUCH looper */

    public static class EartouchData {
        /** EARTOUCH recognition label */
        public String value;

        /** error information */
        public String error = "none";
    }

}
