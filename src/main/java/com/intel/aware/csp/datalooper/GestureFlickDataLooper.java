/*
 * Converts readings from the "flick" node into JSON records naming the detected flick gesture.
 * startPolling creates the node with a callback, configures it from the option and registers it
 * with the poller; stopPolling unregisters the stored node. When the poller adds or removes the
 * node, the callback starts or stops it and reports onStarted or onStopped. On each poll it reads
 * "gesture_flick_data" from the node's fd, maps the integer "flick" to a label and delivers the
 * serialized GestureFlickData through onData.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

/**
 * Gesture Flick data looper
 *
 */
public class GestureFlickDataLooper extends DataLooper {
    /**
     * The position in the array is the flick code, from 0 "NoFlick" to 6 "RightFlickTwice"; a
     * negative code or one of 7 or more fails the poll with an index error.
     */
    static final String[] flickLabels = new String[]{
            "NoFlick", "LeftFlick", "RightFlick", "UpFlick", "DownFlick",
            "LeftFlickTwice", "RightFlickTwice"
    };
    private DataNode node;

    @Override
    protected final void startPolling(DataPoller poller, String option) throws Exception {
        node = createNode("flick", 16, new DataNode.Callback() {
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
                    Map<String, Object> map = node.mapFromFd(fd, "gesture_flick_data");
                    if (map == null) {
                        throw new Exception("map from fd failed");
                    }
                    // A non-Integer value fails the cast and, like a missing one, ends the poll
                    // with an exception.
                    Integer flick = (Integer) map.get("flick");
                    if (flick == null) {
                        throw new Exception("flick is null from map");
                    }
                    GestureFlickData data = new GestureFlickData();
                    data.value = flickLabels[flick];
                    String text = getGson().toJson(data);
                    getCallback().onData(self(), text);
                } catch (Exception e) {
                    // Every failure in the poll, explicit or not, is rethrown wrapped in a new
                    // Exception.
                    throw new Exception(e);
                }

            }

            @Override
            public void onError(DataNode node, String error) {
                try {
                    GestureFlickData data = new GestureFlickData();
                    // Error records carry only this message; value stays null.
                    data.error = "Error in Reading Thread of GestureFlick: " + error;
                    String text = getGson().toJson(data);
                    getCallback().onError(self(), text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // A null node stops startPolling before configFromOption or addNode can run.
        if(node == null){
            throw new Exception("Failed to create DataNode");
        }

        // Configuration comes before registration, so the poller never holds an unconfigured node.
        node.configFromOption(option);
        poller.addNode(node);
    }


    @Override
    protected final void stopPolling(DataPoller poller) {
        poller.removeNode(node);
    }

    /** data structure of GESTURE FLICK looper */

    public static class GestureFlickData {
        /** FLICK recognition label */
        public String value;

        /** error information */
        public String error = "none";
    }

}
