/*
 * Turns readings from the "eartouch" node into JSON label records. It uses the same
 * "gesture_eartouch_data" structure, label table and lifecycle as GestureEartouchAccelDataLooper;
 * only the node name and number passed to createNode differ. startPolling builds the node,
 * configures it from the option and adds it to the poller, and the poller's add and remove
 * callbacks start and stop the node and report onStarted and onStopped. Each poll maps the
 * "eartouch" code to a label and sends the serialized EartouchData through onData.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

/**
 * Gesture Eartouch data looper
 *
 */
public class GestureEartouchDataLooper extends DataLooper {

    /**
     * Looked up by the raw code, so only 0, 1 and 2 are valid; for example, code 2 gives a record
     * with value "EarTouchBack" and error "none".
     */
    static String[] eartouchLabels = {
            "None", "EarTouch", "EarTouchBack",
    };

    /**
     * Replaced on each startPolling; stopPolling removes whichever node was stored last.
     */
    private DataNode node;

    @Override
    protected final void startPolling(final DataPoller poller, String option) throws Exception {
        node = createNode("eartouch", 42, new DataNode.Callback() {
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
                    Integer eartouch = (Integer) map.get("eartouch");
                    if (eartouch == null) {
                        throw new Exception("eartouch is null from map");
                    }
                    EartouchData data = new EartouchData();
                    data.value = eartouchLabels[eartouch];
                    String text = getGson().toJson(data);
                    getCallback().onData(self(), text);
                } catch (Exception e) {
                    // Rethrows wrapped, so callers see one exception type with the original
                    // failure as its cause.
                    throw new Exception(e);
                }

            }

            @Override
            public void onError(DataNode node, String error) {
                try {
                    EartouchData data = new EartouchData();
                    // The error text replaces the default "none" while value stays null.
                    data.error = "Error in Reading Thread of Gesture: " + error;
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

        // The option is applied before addNode, so the node is already configured when the poller
        // takes it over.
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
