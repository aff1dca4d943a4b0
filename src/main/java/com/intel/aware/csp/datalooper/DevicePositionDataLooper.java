/*
 * Reports the device's position as JSON. It adds one node to the shared poller; the node's
 * callback turns each record's integer "pos" into a name and sends it to the looper's callback as
 * a serialized PositionData. onNodeAdded and onNodeRemoved run on the poller's control thread,
 * where they start or stop the node and report onStarted or onStopped. onNodePolled runs on the
 * poll thread, and any failure there comes back through onError as a PositionData whose error is
 * set.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class DevicePositionDataLooper extends DataLooper
{
    /**
     * Indexed directly by the pos value: for example, 2 gives "InHand" and 5 gives "Unknown".
     */
    static final String[] positionNames = new String[]{
            "Unchanged",
            "OnDesk",
            "InHand",
            "BagMotion",
            "BagStatic",
            "Unknown"
    };

    private DataNode positionNode;

    /**
     * The JSON payload for both paths: error stays "none" on data, and value is left unset on
     * errors.
     */
    public static class PositionData{
        public String value;
        public String error;

        public PositionData() {
            error = "none";
        }
    }

    @Override
    protected final void startPolling(DataPoller poller, String initialOption)
            throws Exception {
        positionNode = createNode("device_position",
                31,
                new DataNode.Callback() {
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
                    // For a record with pos 1, this sends JSON that carries value "OnDesk" and
                    // error "none" to onData.
                    @Override
                    public void onNodePolled(DataNode node) throws Exception {
                        String ret;
                        try {
                            Integer fd = node.fd();
                            if(fd == null) throw new Exception("node fd is null");
                            Map keyvalues = node.mapFromFd(fd,"device_position_data");
                            if(keyvalues == null) throw new Exception("map from fd failed");
                            Integer position_value = (Integer) keyvalues.get("pos");
                            if(position_value == null) throw new Exception("pos is null from map");
                            PositionData ret2 = new PositionData();
                            ret2.value = positionNames[position_value];
                            ret = getGson().toJson(ret2);
                            getCallback().onData(self(), ret);
                        } catch (Exception e) {
                            // Wrapped and rethrown so that the poller catches it and calls onError
                            // with an "Error in onNodePolled" message.
                            throw new Exception(e);
                        }
                    }

                    @Override
                    public void onError(DataNode node, String error) {
                        try {
                            PositionData ret2 = new PositionData();
                            ret2.error = "Error in Reading Thread of DevicePosition: " + error;
                            String ret = getGson().toJson(ret2);
                            getCallback().onError(self(), ret);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        if(positionNode == null) {
            throw new Exception("Failed to create DataNode");
        }
        // Applied before the node is queued, so the configuration is already in place when start()
        // runs later on the control thread.
        positionNode.configFromOption(initialOption);
        poller.addNode(positionNode);
    }

    @Override
    protected final void stopPolling(DataPoller poller) {
        // Asynchronous: the node is stopped and onStopped is reported later, from the control
        // thread.
        poller.removeNode(positionNode);
    }
}
