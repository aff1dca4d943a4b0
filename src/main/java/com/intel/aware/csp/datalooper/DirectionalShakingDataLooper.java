/*
 * Reports directional shaking gestures as JSON. It registers one node with the shared poller, and
 * that node's callback maps each record's integer "shaking" value to a gesture name. The result
 * goes to the looper's callback as a serialized DShakingData. Starting, stopping and error
 * reporting follow the poller's threads: add and remove callbacks run on the control thread, and
 * reading runs on the poll thread.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class DirectionalShakingDataLooper extends DataLooper
{
    /**
     * The JSON payload: error stays "none" for data, and on errors it carries the message while
     * value is left unset.
     */
    public static class DShakingData{
        public String value;
        public String error;

        public DShakingData() {
            error = "none";
        }
    }

    /**
     * Indexed directly by the shaking value: for example, 3 gives "UpDShaking" and 0 gives
     * "NoDSHAKING".
     */
    static final String[] shakingNames = new String[]{
            "NoDSHAKING",
            "RightDShaking",
            "LeftDShaking",
            "UpDShaking",
            "DownDShaking",
            "PullShaking",
            "PushDShaking"
    };

    private DataNode shakingNode;

    @Override
    protected final void startPolling(DataPoller poller, String initialOption)
            throws Exception {
        shakingNode = createNode("directionalshaking",
                45,
                new DataNode.Callback() {
                    // Runs on the control thread when the add message is processed. If start()
                    // throws, the node is never polled, and onError reports the failure.
                    @Override
                    public void onNodeAdded(DataNode node) throws Exception {
                        shakingNode.start();
                        getCallback().onStarted(self());
                    }
                    // Runs on the control thread after the node has left the poll list, so its fd
                    // is no longer polled when it is stopped.
                    @Override
                    public void onNodeRemoved(DataNode node) throws Exception {
                        shakingNode.stop();
                        getCallback().onStopped(self());
                    }
                    @Override
                    public void onNodePolled(DataNode node) throws Exception {
                        String ret;
                        try {
                            Integer fd = node.fd();
                            if(fd == null){
                                throw new Exception("node fd is null");
                            }
                            // Parses one record from the ready descriptor. A null map means the
                            // parser reported a failure.
                            Map keyvalues = node.mapFromFd(fd,"directional_shaking_data");
                            if(keyvalues == null){
                                throw new Exception("map from fd failed");
                            }
                            // The value must be an Integer; a record with no "shaking" entry ends
                            // in an error report.
                            Integer shaking_value = (Integer) keyvalues.get("shaking");
                            if(shaking_value == null){
                                throw new Exception("directionalshaking is null from map");
                            }
                            DShakingData ret2 = new DShakingData();
                            ret2.value = shakingNames[shaking_value];
                            ret = getGson().toJson(ret2);
                            getCallback().onData(self(), ret);
                        } catch (Exception e) {
                            // Rethrown wrapped, so the poller calls onError, which produces a
                            // DShakingData whose error text starts with "Error in Reading Thread
                            // of DShaking".
                            throw new Exception(e);
                        }
                    }

                    @Override
                    public void onError(DataNode node, String error) {
                        try {
                            DShakingData ret2 = new DShakingData();
                            ret2.error = "Error in Reading Thread of DShaking: " + error;
                            String ret = getGson().toJson(ret2);
                            getCallback().onError(self(), ret);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        if(shakingNode == null){
            throw new Exception("Failed to create DataNode");
        }
        // Applied before the node is queued, because start() runs later on the control thread.
        shakingNode.configFromOption(initialOption);
        poller.addNode(shakingNode);
    }

    @Override
    protected final void stopPolling(DataPoller poller) {
        // Returns at once; the node is stopped and onStopped is reported once the control thread
        // processes the removal.
        poller.removeNode(shakingNode);
    }
}
