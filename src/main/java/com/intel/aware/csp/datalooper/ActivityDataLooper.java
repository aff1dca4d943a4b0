/*
 * Polls the activity node and turns each batch of packed integers into activity names with
 * sequence numbers. startPolling creates the node with a callback, configures it from the option
 * string and adds it to the poller. The poller then drives the callback, which starts or stops the
 * node, reports start and stop, decodes polled data into ActData JSON and sends read errors as
 * ActData JSON. stopPolling removes the same node, so it relies on startPolling having set
 * dataNode.
 */
package com.intel.aware.csp.datalooper;

import java.util.ArrayList;
import java.util.Map;

public class ActivityDataLooper extends DataLooper {

    private DataNode dataNode;
    /**
     * The array index is the activity code taken from the low four bits, so reordering entries
     * changes which name each code reports.
     */
    final static String[] ACTIVITY_NAMES =
            {"none", "biking", "walking", "running", "incar", "reserved", "random", "sedentary"};

    @Override
    protected final void startPolling(DataPoller poller, String option) throws Exception {
        dataNode = createNode("act", 14, new DataNode.Callback() {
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
                int[] vals;

                try {
                    Integer fd = node.fd();
                    if (fd == null) {
                        throw new Exception("node fd is null");
                    }
                    Map<String, Object> map = node.mapFromFd(fd, "phy_activity_data");
                    if (map != null) {
                        vals = (int[]) map.get("values");
                        if (vals != null) {
                            // each value packs the activity index in the low 4 bits and the sequence above
                            ActData actData = new ActData();
                            for (int value : vals) {
                                // For example, 0x35 gives index 5, reserved, and sequence 3. The
                                // mask allows indices up to 15, and indices 8 to 15 have no name,
                                // so their values are skipped.
                                int actIndex = value & 0x0f;
                                int actSeq = (value >> 4);

                                if (actIndex >= 0 && actIndex < ACTIVITY_NAMES.length) {
                                    String actName = ACTIVITY_NAMES[actIndex];

                                    actData.value.add(new ActData.ActDataValue(actName, actSeq));
                                }
                            }
                            String json = getGson().toJson(actData);
                            getCallback().onData(self(), json);
                        } else {
                            throw new Exception("vals is null from map");
                        }
                    } else {
                        throw new Exception("map from fd failed");
                    }
                } catch (Exception e1) {
                    // Every failure, including the checks above, is rethrown wrapped in a new
                    // Exception whose cause is the original.
                    throw new Exception(e1);
                }
            }

            @Override
            public void onError(DataNode node, String message) {
                try {
                    ActData data = new ActData();
                    data.error = "Error in Reading Thread of Activity: " + message;

                    String json = getGson().toJson(data);

                    getCallback().onError(self(), json);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (dataNode == null) {
            throw new Exception("Failed to create DataNode");
        }
        dataNode.configFromOption(option);
        poller.addNode(dataNode);

    }

    @Override
    protected final void stopPolling(DataPoller poller) {
        poller.removeNode(dataNode);
    }

    /**
     * error keeps its "none" default on successful batches.
     */
    public static class ActData {
        public ArrayList<ActDataValue> value;
        public String error;

        public ActData() {
            value = new ArrayList<ActDataValue>();
            error = "none";
        }

        public static class ActDataValue{
            public String activity;
            public int seq;

            public ActDataValue(String activity, int seq){
                this.activity = activity;
                this.seq = seq;
            }
        }
    }
}
