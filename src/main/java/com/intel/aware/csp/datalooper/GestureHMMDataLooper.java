/*
 * Converts readings from the "gesturehmm" node into JSON records naming a recognized digit or
 * letter gesture. startPolling creates the node with a callback, configures it from the option and
 * adds it to the poller; stopPolling removes it again. As the poller adds or removes the node, the
 * callback starts or stops it and reports onStarted or onStopped. Each poll reads
 * "gesture_hmm_data" from the node's fd, requires both "prox_gesture" and "sample", and emits
 * HMMData whose value is the label for prox_gesture.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

/**
 * Gesture HMM data looper
 *
 */
public class GestureHMMDataLooper extends DataLooper {

    /**
     * The index is the prox_gesture code: 0 "None", 1–9 "NumberOne" to "NumberNine", 10
     * "NumberZero", 11–16 "LetterA" to "LetterF"; for example, code 12 yields "LetterB".
     */
    static final String[] hmmLabels = new String[]{
            "None", "NumberOne", "NumberTwo", "NumberThree", "NumberFour",
            "NumberFive", "NumberSix", "NumberSeven", "NumberEight", "NumberNine",
            "NumberZero", "LetterA", "LetterB", "LetterC", "LetterD", "LetterE",
            "LetterF"
    };

    /**
     * Set by startPolling and used by stopPolling to remove the same node from the poller.
     */
    private DataNode node;

    @Override
    protected final void startPolling(final DataPoller poller, String option) throws Exception {
        node = createNode("gesturehmm", 41, new DataNode.Callback() {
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
                    Map<String, Object> map = node.mapFromFd(fd, "gesture_hmm_data");
                    if (map == null) {
                        throw new Exception("map from fd failed");
                    }
                    // The code is read under "prox_gesture" and must be an Integer from 0 to 16
                    // for the label lookup to succeed.
                    Integer proxGesture = (Integer) map.get("prox_gesture");
                    if (proxGesture == null) {
                        throw new Exception("prox_gesture is null from map");
                    }
                    // "sample" must be present as an int[]; if it is missing, or fails the cast,
                    // the poll ends with an exception and no record is sent.
                    int[] points = (int[]) map.get("sample");
                    if (points == null) {
                        throw new Exception("sample is null from map");
                    }
                    HMMData data = new HMMData();
                    data.value = hmmLabels[proxGesture];
                    String text = getGson().toJson(data);
                    getCallback().onData(self(), text);
                } catch (Exception e) {
                    // Wraps every failure, so the caller gets one Exception carrying the original
                    // as its cause.
                    throw new Exception(e);
                }

            }

            @Override
            public void onError(DataNode node, String error) {
                try {
                    HMMData data = new HMMData();
                    // The error text replaces the default "none"; value stays null in error
                    // records.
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

        // The option is applied before addNode, so the node is configured before the poller takes
        // it over.
        node.configFromOption(option);
        poller.addNode(node);
    }


    @Override
    protected final void stopPolling(DataPoller poller) {
        poller.removeNode(node);
    }

    /** data structure of GESTURE HMM looper */

    public static class HMMData {
        /** HMM recognition label */
        public String value;

        /** error information */
        public String error = "none";
    }

}
