/*
 * Polls the audio classification node and reports, for each poll, one sound class name with its
 * level in dB as AudioData JSON. startPolling creates the node, configures it from the option and
 * adds it to the poller. The poller's callbacks start or stop the node, report start and stop,
 * decode polled messages, and pass read errors on as AudioData JSON with a message.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class AudioClassificationDataLooper extends DataLooper {

    private DataNode dataNode;
    /**
     * Indices 0 to 6 name the classes decoded from the message, and the last entry, unknown, is
     * used for any negative class.
     */
    static String[] AUDIO_NAMES =
            {"Crowd", "Music", "Mechanical", "Motion", "Male", "Female", "Silence", "unknown"};

    @Override
    protected final void startPolling(DataPoller poller, String option) throws Exception {
        dataNode = createNode("ac", 7, new DataNode.Callback() {
            @Override
            public void onNodeAdded(DataNode node) throws Exception {
                node.start();
                // Reads the outer dataNode field rather than the node argument, so this callback
                // needs createNode to have returned and the field to be set; the node is added to
                // the poller only after that, below.
                node.setProperty(dataNode.option());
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
                    Map<String, Object> map = node.mapFromFd(fd, "lpe_phy_data");
                    if (map != null) {
                        Integer val = (Integer) map.get("lpe_msg");
                        if (val != null) {
                            // low 16 bits: audio class, high 16 bits: level in dB
                            short audioClass = (short) (val & 0xffff);
                            // Both halves are cast to short and are therefore signed: 0x00280001
                            // gives class 1, Music, at 40 dB, and a low half of 0xffff gives -1,
                            // which selects unknown.
                            short db = (short) (val >> 16);

                            AudioData data = new AudioData();
                            String audio_name = audioClass >= 0
                                    ? AUDIO_NAMES[audioClass]
                                    : AUDIO_NAMES[7];
                            data.value = new AudioData.AudioDataValue(audio_name, db);

                            String json = getGson().toJson(data);
                            getCallback().onData(self(), json);
                        } else {
                            throw new Exception("lpe_msg is null from map");
                        }
                    } else {
                        throw new Exception("map from fd failed");
                    }
                } catch (Exception e1) {
                    // Missing data and decoding failures all leave as a new Exception wrapping the
                    // original.
                    throw new Exception(e1);
                }
            }

            @Override
            public void onError(DataNode node, String message) {
                try {
                    AudioData data = new AudioData();
                    data.error = "Error in Reading Thread of Audio: " + message;

                    String json = getGson().toJson(data);

                    getCallback().onError(self(), json);
                } catch (Exception e) {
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

    public static class AudioData {
        /**
         * value stays null when a read fails and error then holds the message; on success error
         * stays "none".
         */
        public AudioDataValue value;
        public String error;

        public AudioData() {
            value = null;
            error = "none";
        }

        public static class AudioDataValue{
            public String audio;
            public int db;

            public AudioDataValue(String audio, int db){
                this.audio = audio;
                this.db = db;
            }
        }
    }
}
