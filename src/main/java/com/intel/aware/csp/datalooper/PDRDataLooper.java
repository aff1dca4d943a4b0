/*
 * Polls the "PDR" node and emits each batch of position records as JSON. The lifecycle matches the
 * other loopers: startPolling creates the node with its callback, configures it from the option
 * and adds it to the poller, and stopPolling removes it. Each poll reads a "pdr_data" map holding
 * a record count "size" and a flat int array "sample". It slices the array into seven-int groups
 * in the field order x, y, fl, heading, step, distance, confidence, and sends the resulting
 * PDRData list through onData.
 */
package com.intel.aware.csp.datalooper;

import java.util.ArrayList;
import java.util.Map;

/**
 * PDR data looper
 *
 */
public class PDRDataLooper extends DataLooper {

    /**
     * Set by startPolling and removed from the poller by stopPolling.
     */
    private DataNode node;

    @Override
    protected final void startPolling(final DataPoller poller, String option) throws Exception {
        node = createNode("PDR", 43, new DataNode.Callback() {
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

                try{
                    Integer fd = node.fd();
                    if (fd == null) {
                        throw new Exception("node fd is null");
                    }
                    Map<String, Object> map = node.mapFromFd(fd, "pdr_data");
                    if (map == null) {
                        throw new Exception("map from fd failed");
                    }
                    // size counts records, not ints; the loop reads size*7 entries of sample.
                    Integer size = (Integer) map.get("size");
                    if (size == null) {
                        throw new Exception("size is null from map");
                    }
                    int[] samples = (int[]) map.get("sample");
                    if (samples == null) {
                        throw new Exception("sample is null from map");
                    }
                    // With a size of zero or less, the loop body never runs and the record is sent
                    // with an empty value list.
                    PDRData data = new PDRData();
                    // each entry is stored as 7 consecutive ints
                    for(int i = 0; i < size; i++){
                        // Record i starts at index i*7: with size 2, record 0 takes samples[0..6]
                        // and record 1 takes samples[7..13]; an array shorter than size*7 throws
                        // ArrayIndexOutOfBoundsException.
                        PDRData.PDRDataValue dataValue = new PDRData.PDRDataValue(samples[i*7],samples[i*7+1],samples[i*7+2],samples[i*7+3],samples[i*7+4],samples[i*7+5],samples[i*7+6]);
                        data.value.add(dataValue);
                    }

                    String text = getGson().toJson(data);
                    getCallback().onData(self(), text);

                }catch(Exception e){
                    // Every failure, including cast and index errors, is rethrown wrapped with the
                    // original as its cause.
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(DataNode node, String error) {
                try {
                    PDRData data = new PDRData();
                    // Error records carry an empty value list alongside this message.
                    data.error = "Error in Reading Thread of PDR: " + error;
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

    /**
     * data structure of PDR looper
     */
    public static class PDRData {
        /**
         * One position record; the constructor's argument order matches the seven-int layout
         * sliced in onNodePolled.
         */
        public static class PDRDataValue {
            /* x-coordinate */
            public int x;

            /* y-coordinate */
            public int y;

            /* floor level */
            public int fl;

            /* heading of pedestrian */
            public int heading;

            /**
             * step, distance and confidence are copied from the sample array as-is, with no
             * scaling.
             */
            public int step;

            public int distance;

            public int confidence;

            public PDRDataValue(int x_int, int y_int, int fl_int, int heading_int, int step_int, int distance_int, int confidence_int )
            {
                x = x_int;
                y = y_int;
                fl = fl_int;
                heading = heading_int;
                step = step_int;
                distance = distance_int;
                confidence = confidence_int;
            }
        }

        /**
         * Filled in sample order and starts empty, so error records and zero-size polls serialize
         * an empty list.
         */
        public ArrayList<PDRDataValue> value = new ArrayList<>();

        /** error information */
        public String error = "none";
    }
}
