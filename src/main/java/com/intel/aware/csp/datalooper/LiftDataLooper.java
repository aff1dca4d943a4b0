/*
 * Converts readings from the "lift" node into JSON records that carry two labels at once, a look
 * result and a vertical result. startPolling creates the node with a callback, configures it from
 * the option and adds it to the poller; stopPolling removes it. As the node is added or removed,
 * the callback starts or stops it and reports onStarted or onStopped. Each poll reads "lift_data"
 * from the node's fd and fills both LiftData labels from the "look" and "vertical" codes.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

/**
 * lift looker and lift vertical data looper
 *
 */
public class LiftDataLooper extends DataLooper {
    /**
     * Look codes: 0 is "None" and 1 is "LiftLook"; any other value fails the poll with an index
     * error.
     */
    static String[] liftLookLabels = {
            "None", "LiftLook",
    };

    /**
     * Vertical codes: 0 is "None", 1 "Lift_Vertical", 2 "Lift_Non-Vertical".
     */
    static String[] liftVerticalLabels = {
        "None", "Lift_Vertical", "Lift_Non-Vertical",
    };

    private DataNode node;

    @Override
    protected final void startPolling(DataPoller poller, String option) throws Exception {
        node = createNode("lift", 39, new DataNode.Callback() {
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
                    Map<String, Object> map = node.mapFromFd(fd, "lift_data");
                    if (map == null) {
                        throw new Exception("map from fd failed");
                    }
                    Integer look = (Integer) map.get("look");
                    if (look == null) {
                        throw new Exception("look is null from map");
                    }

                    // Both codes are required; if either is missing or not an Integer, no record
                    // is sent for that poll.
                    Integer vertical = (Integer) map.get("vertical");
                    if (vertical == null) {
                        throw new Exception("vertical is null from map");
                    }

                    // For example, look 1 and vertical 2 give look "LiftLook" and vertical
                    // "Lift_Non-Vertical" in a single record.
                    LiftData data = new LiftData();
                    data.look = liftLookLabels[look];
                    data.vertical = liftVerticalLabels[vertical];
                    String text = getGson().toJson(data);
                    getCallback().onData(self(), text);
                } catch (Exception e) {
                    // Any failure above leaves as one Exception whose cause is the original.
                    throw new Exception(e);
                }

            }

            @Override
            public void onError(DataNode node, String error) {
                try {
                    LiftData data = new LiftData();
                    // Error records leave both labels null and replace the default "none" with
                    // this message.
                    data.error = "Error in Reading Thread of LiftLook: " + error;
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

        // The option is applied before addNode, so the node is configured by the time the poller
        // holds it.
        node.configFromOption(option);
        poller.addNode(node);
    }


    @Override
    protected final void stopPolling(DataPoller poller) {
        poller.removeNode(node);
    }

    /** data structure of LiftLook  looper */

    public static class LiftData {
        /** LiftLook recognition label */
        public String look;

        /** LiftVertical recognition label */
        public String vertical;

        /** error information */
        public String error = "none";
    }

}
