/*
 * Drives a gesture recognizer in one of two modes picked by the JSON option: mode 4 matches live
 * input against stored templates, and mode 1 enrolls a new template. Match mode uses a single node
 * whose polls report a gesture number. Enroll mode runs three nodes together: an accelerometer
 * node that waits until the device has been held still and then sets the shared accelReady flag,
 * and a spotting node that feeds samples to the native library only after that flag is set and
 * reports enrollment progress. Templates are stored as one hex line per file on external storage,
 * written by enrollment and read back by matching.
 */
package com.intel.aware.csp.datalooper;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Map;

public class DTWGestureDataLooper extends DataLooper {
    private static final String TAG = "DTWGestureDataLooper";

    /**
     * Maps a template slot index to a file name; only indexes 0 and 1 exist, and the same index
     * selects the file in both loadTemplate and saveTemplate.
     */
    private static String templateFiles[] = {
        "dtwgs_template0.txt",
        "dtwgs_template1.txt",
    };

    private DataNode dtwNode = null;
    private DataNode accelNode = null;
    private DataNode spottingNode = null;

    /**
     * Native recognizer; in enroll mode dtwInit and dtwClean bracket its use to the lifetime of
     * the spotting node.
     */
    private DTWGestureJni jni = new DTWGestureJni();

    /**
     * Match-mode option actually sent to the node, with classMask bits cleared for templates that
     * could not be loaded.
     */
    private OptionT outOption;
    /**
     * Remembered so stopPolling removes the same set of nodes that startPolling added.
     */
    private int mode;
    /**
     * Template slot that a finished enrollment writes to, taken from the option in enroll mode.
     */
    private int index;
    /**
     * Shared between the accelerometer and spotting callbacks: it is set once the device has been
     * still long enough, and until then spotting samples are discarded.
     */
    private boolean accelReady;
    /**
     * Counts consecutive still accelerometer readings; any reading outside the still window resets
     * it.
     */
    private int stillCount;

    /**
     * Shape of the incoming JSON option; fields missing from the JSON keep their default of 0.
     */
    public static class Option {
        public int mode;
        public int index;
        public int classMask; // 0x01 for template1, 0x02 for template2.
        public int level;
    }

    /**
     * Enrollment event sent to the callback; with Gson's default settings a null value is left
     * out, so error events serialize as just {"error":"..."}.
     */
    public static class EnrollData {
        public static class EnrollDataValue {
            public EnrollDataValue(String result) {
                this.dtwgs_enroll = result;
            }
            public String dtwgs_enroll;
        };
        public EnrollDataValue value;
        public String error = "none";
    };

    /**
     * Match event; a poll with gsnum 2 produces {"value":{"dtwgesture":"2"},"error":"none"}.
     */
    public static class MatchData {
        public static class MatchDataValue {
            public MatchDataValue(String gstureNum) {
                this.dtwgesture = gstureNum;
            }
            public String dtwgesture;
        };
        public MatchDataValue value;
        public String error = "none";
    }

    /**
     * Option forwarded to the node in match mode: the incoming fields plus the template lines read
     * from storage.
     */
    public static class OptionT {
        public int mode;
        public int index;
        public int classMask;
        public int level;
        public String template1;
        public String template2;
    }

    @Override
    protected final void startPolling(DataPoller poller, String opt) throws Exception {
        accelReady = false;
        // A null parse result is rejected here; an option without a mode field leaves mode at 0,
        // which reaches the unsupported-mode branch.
        Option option = getGson().fromJson(opt, Option.class);
        if(option == null) throw new Exception("option fromJson failed");
        mode = option.mode;
        if(option.mode == 4) {
            final DTWGestureDataLooper self = this;
            //match mode
            dtwNode = createNode("dtwgs", 40, new DataNode.Callback() {

                @Override
                public void onNodeAdded(DataNode node) throws Exception {
                    node.start();
                    self.getCallback().onStarted(self());
                }

                @Override
                public void onNodeRemoved(DataNode node) throws Exception {
                    node.stop();
                    self.getCallback().onStopped(self());
                }

                @Override
                public void onNodePolled(DataNode node) throws Exception {
                    try {
                        Integer fd = node.fd();
                        if(fd == null) throw new Exception("node fd is null");
                        // Reads one record from the node's fd using the dtwgs_data layout; only
                        // its gsnum entry is used.
                        Map out = node.mapFromFd(fd, "dtwgs_data");
                        if(out == null) throw new Exception("map from fd failed");

                        // The cast assumes the map holds an Integer; any exception in this block
                        // is wrapped and rethrown to the node.
                        Integer gsnum = (Integer) out.get("gsnum");
                        if(gsnum == null) throw new Exception("gsnum is null from map");

                        MatchData matchData = new MatchData();
                        matchData.value = new MatchData.MatchDataValue(Integer.toString(gsnum.intValue()));
                        String data = self.getGson().toJson(matchData);
                        self.getCallback().onData(self(), data);
                    } catch (Exception e) {
                        throw new Exception(e);
                    }

                }

                @Override
                public void onError(DataNode node, String error) {
                    try {
                        MatchData matchData = new MatchData();
                        matchData.error = "Error in Reading Thread of DTWGS Match: " + error;
                        String json = self.getGson().toJson(matchData);
                        self.getCallback().onError(self(), json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            if (dtwNode == null) throw new Exception("Failed to create DataNode DTWGS");

            outOption = new OptionT();
            outOption.mode = option.mode;
            outOption.index = option.index;
            outOption.classMask = option.classMask;
            outOption.level = option.level;
            outOption.template1 = null;
            outOption.template2 = null;
            // Each selected bit tries to load its template; a failed load is only logged here and
            // is handled by the bit clearing below.
            if((option.classMask & 0x01) != 0){
                String rst = loadTemplate(0);
                if(rst != null){
                    outOption.template1 = rst;
                }else{
                    Log.d(TAG, "null returned by loadTemplate 0");
                }
            }
            if((option.classMask & 0x02) != 0){
                String rst = loadTemplate(1);
                if(rst != null){
                    outOption.template2 = rst;
                }else{
                    Log.d(TAG, "null returned by loadTemplate 1");
                }
            }

            // Clearing the bit keeps classMask consistent with the templates actually sent; for
            // example, classMask 3 with only template1 loaded becomes 3 & ~2 = 1.
            if(outOption.template1 == null)
                outOption.classMask &= ~0x01;
            if(outOption.template2 == null)
                outOption.classMask &= ~0x02;

            // Matching needs at least one template, so this also fails when classMask selected no
            // bits at all.
            if(outOption.template1 == null && outOption.template2 == null){
                throw new Exception("No template chosen");
            }
            // The rewritten option replaces the caller's string, so the node receives the loaded
            // template text rather than the raw request.
            opt = getGson().toJson(outOption);
            dtwNode.configFromOption(opt);
            poller.addNode(dtwNode);
        } else if(option.mode == 1) {
            //enroll mode
            index = option.index;
            // In enroll mode this node is started and stopped, but its polls and errors are
            // ignored; results come from the other two nodes.
            dtwNode = createNode("dtwgs", 40, new DataNode.Callback() {

                @Override
                public void onNodeAdded(DataNode node) throws Exception {
                    node.start();
                }

                @Override
                public void onNodeRemoved(DataNode node) throws Exception {
                    node.stop();
                }

                @Override
                public void onNodePolled(DataNode node) {
                    //do nothing here
                }

                @Override
                public void onError(DataNode node, String error) {
                }
            });

            if (dtwNode == null) throw new Exception("Failed to create DataNode DTWGS");

            // Reset so that each enrollment waits for a fresh still period.
            accelReady = false;
            stillCount = 0;

            final DTWGestureDataLooper self = this;
            accelNode = createNode("accel", 0, new DataNode.Callback() {
                @Override
                public void onNodeAdded(DataNode node) throws Exception {
                    node.start();
                }

                @Override
                public void onNodeRemoved(DataNode node) throws Exception {
                    node.stop();
                }

                @Override
                public void onNodePolled(DataNode node) throws Exception {
                    try {
                        Integer fd = node.fd();
                        if(fd == null) throw new Exception("node fd is null");
                        Map out = node.mapFromFd(fd, "accel_data");
                        if(out == null) throw new Exception("map from fd failed");

                        Integer x = (Integer)out.get("x");
                        if(x == null) throw new Exception("x is null from map");

                        Integer y = (Integer)out.get("y");
                        if(y == null) throw new Exception("y is null from map");

                        Integer z = (Integer)out.get("z");
                        if(z == null) throw new Exception("z is null from map");

                        // Once ready, readings are still read from the fd but no longer counted.
                        if(accelReady) return;

                        // Magnitude truncated to int; for x 100, y -50, z 1000 the sum is 1012500,
                        // whose square root 1006.2 becomes 1006.
                        int norm = (int)Math.sqrt(x*x+y*y+z*z);

                        // Still means x and y within ±150 and both z and the magnitude between 700
                        // and 1300; the example reading above counts as still.
                        if(norm <= 1300 && norm >= 700
                                && x >= -150 && x <= 150
                                && y >= -150 && y <= 150
                                && z >= 700 && z <= 1300){
                            stillCount++;
                        }else{
                            stillCount = 0;
                        }

                        // The 21st consecutive still reading triggers ready. It is reported once
                        // as {"value":{"dtwgs_enroll":"ready"},"error":"none"} and the counter is
                        // reset.
                        if(stillCount > 20){
                            accelReady = true;
                            stillCount = 0;

                            EnrollData enrollData = new EnrollData();
                            enrollData.value = new EnrollData.EnrollDataValue("ready");
                            String data = self.getGson().toJson(enrollData);
                            self.getCallback().onData(self(), data);
                            Log.i(TAG, "dtwgs acc ready polled");
                        }

                    } catch (Exception e) {
                        throw new Exception(e);
                    }
                }

                @Override
                public void onError(DataNode node, String error) {
                    try {
                        EnrollData enrollData = new EnrollData();
                        enrollData.error = "Error in Reading Thread of DTWGS acc enroll: " + error;
                        String json = self.getGson().toJson(enrollData);
                        self.getCallback().onError(self(), json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            if (accelNode == null) throw new Exception("Failed to create DataNode Accel");

            // In enroll mode only this node reports onStarted and onStopped, and its add and
            // remove bracket the native recognizer's init and clean.
            spottingNode = createNode("gs", 15, new DataNode.Callback() {
                @Override
                public void onNodeAdded(DataNode node) throws Exception {
                    jni.dtwInit();
                    node.start();
                    self.getCallback().onStarted(self());
                }

                @Override
                public void onNodeRemoved(DataNode node) throws Exception {
                    node.stop();
                    jni.dtwClean();
                    self.getCallback().onStopped(self());
                }

                @Override
                public void onNodePolled(DataNode node) throws Exception {
                    try {
                        Integer fd = node.fd();
                        if(fd == null) throw new Exception("node fd is null");
                        Map out = node.mapFromFd(fd, "gs_data");
                        if(out == null) throw new Exception("map from fd failed");

                        // Samples arriving before the device is ready are read and dropped, so
                        // enrollment input begins only after the still period.
                        if(!accelReady) return;

                        int[] sample = (int[])out.get("sample");
                        if(sample == null) throw new Exception("sample is null from map");

                        // The native call takes shorts, so each int is narrowed with a cast that
                        // keeps its low 16 bits; values outside -32768..32767 wrap.
                        short[] shortSample = new short[sample.length];
                        for(int i=0;i<sample.length;i++){
                            shortSample[i] = (short)sample[i];
                        }

                        // The result carries enroll_flag and enroll_cnt describing progress, and
                        // once enroll_cnt reaches 3 its buf and size are saved as the template.
                        DTWGSData dtwgsdata = jni.dtwProcess(shortSample, shortSample.length);

                        EnrollData enrollData = new EnrollData();
                        // Flag 0 reports progress: counts 1 and 2 are forwarded as "1" or "2",
                        // count 3 stores the template in the index slot and reports success or
                        // fail, and any other count is reported as ignore. Flags 1 and 2 map to
                        // small_force and unlike, and any other flag sends nothing.
                        if(dtwgsdata.enroll_flag == 0){
                            if(dtwgsdata.enroll_cnt < 3 && dtwgsdata.enroll_cnt > 0){
                                enrollData.value = new EnrollData.EnrollDataValue(Integer.toString(dtwgsdata.enroll_cnt));
                                String data = self.getGson().toJson(enrollData);
                                self.getCallback().onData(self(), data);
                                Log.i(TAG, "enroll count polled");
                            }else if(dtwgsdata.enroll_cnt == 3){
                                //record template
                                if(self.saveTemplate(dtwgsdata.buf, dtwgsdata.size, index)){
                                    enrollData.value = new EnrollData.EnrollDataValue("success");
                                    String data = self.getGson().toJson(enrollData);
                                    self.getCallback().onData(self(), data);
                                }else{
                                    Log.d(TAG, "create template failed");
                                    enrollData.value = new EnrollData.EnrollDataValue("fail");
                                    String data = self.getGson().toJson(enrollData);
                                    self.getCallback().onData(self(), data);
                                }
                            }else{
                                //ignore
                                enrollData.value = new EnrollData.EnrollDataValue("ignore");
                                String data = self.getGson().toJson(enrollData);
                                self.getCallback().onData(self(), data);
                                Log.i(TAG, "enroll ignore polled");
                            }
                        }else if(dtwgsdata.enroll_flag == 1){
                            enrollData.value = new EnrollData.EnrollDataValue("small_force");
                            String data = self.getGson().toJson(enrollData);
                            self.getCallback().onData(self(), data);
                            Log.i(TAG, "enroll excep small force polled");
                        }else if(dtwgsdata.enroll_flag == 2){
                            enrollData.value = new EnrollData.EnrollDataValue("unlike");
                            String data = self.getGson().toJson(enrollData);
                            self.getCallback().onData(self(), data);
                            Log.i(TAG, "enroll excep unlike polled");
                        }
                    } catch (Exception e) {
                        throw new Exception(e);
                    }
                }

                @Override
                public void onError(DataNode node, String error) {
                    try {
                        EnrollData enrollData = new EnrollData();
                        enrollData.error = "Error in Reading Thread of DTWGS GS in enroll: " + error;
                        String json = self.getGson().toJson(enrollData);
                        self.getCallback().onError(self(), json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            if (spottingNode == null) throw new Exception("Failed to create DataNode Spotting");

            // The dtw node gets the caller's original option string unchanged, while the accel and
            // spotting nodes get none; the nodes are added in this order.
            dtwNode.config(1, 0, opt, 0);
            poller.addNode(dtwNode);

            accelNode.config(10, 0, null, 0);
            poller.addNode(accelNode);

            spottingNode.config(1, 0, null, 0);
            poller.addNode(spottingNode);
        } else {
            Log.e(TAG, "Unsupported operation mode");
            throw new Exception("Unsupported operation mode");
        }
    }

    /**
     * Returns the first line of the slot's file under user-defined-gesture on external storage,
     * without its newline, as written by saveTemplate. It returns null when storage is not
     * mounted, the directory or file is missing, the file is empty, or reading throws.
     */
    private String loadTemplate(int index){
        BufferedReader bufferReader = null;
        FileReader fileReader = null;
        String rst = null;
        try {
            if(!isStorageMounted()) return null;
            File extDir = Environment.getExternalStorageDirectory();
            File dir = new File(extDir.getPath() + "/user-defined-gesture");
            Log.d(TAG, dir.toString());
            if(!dir.exists()) {
                Log.d(TAG, "The specified directory does not exist...");
                return null;
            }
            File file = new File(dir.toString() + "/" + templateFiles[index]);
            if (!file.isFile() || !file.exists()) {
                Log.e(TAG, "Can not open specified file");
                return null;
            }

            fileReader = new FileReader(file);
            bufferReader = new BufferedReader(fileReader);

            // Only the first line is read; an empty file leaves rst null.
            if((rst = bufferReader.readLine()) != null) {
                Log.i(TAG, "line read: " + rst);
            }
        } catch(Exception e) {
            e.printStackTrace();
            rst = null;
        } finally {
            // Closing the BufferedReader also closes the FileReader it wraps.
            try {
                if (bufferReader != null) {
                    bufferReader.close();
                }
                if (fileReader != null) {
                    fileReader.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rst;
    }

    /**
     * Writes one line to the slot's file, overwriting any existing content and creating the
     * directory and file if needed. Returns false when storage is not mounted or when any step,
     * including closing, throws; an index other than 0 or 1 throws inside the try and also yields
     * false.
     */
    private boolean saveTemplate(byte[] templatebuf, int templatesize, int index){
        BufferedWriter bufferWriter = null;
        FileWriter fileWriter = null;
        try {
            if(!isStorageMounted()) return false;
            File extDir = Environment.getExternalStorageDirectory();
            File dir = new File(extDir.getPath() + "/user-defined-gesture");
            Log.d(TAG, dir.toString());
            if(!dir.exists()) {
                Log.d(TAG, "make dir ...");
                dir.mkdirs();
            }
            File file = new File(dir.toString() + "/" + templateFiles[index]);
            if (!file.exists()) {
                file.createNewFile();
                file = new File(dir.toString() + "/" + templateFiles[index]);
            }
            fileWriter = new FileWriter(file);
            bufferWriter = new BufferedWriter(fileWriter);
            // Capacity is the exact line length without the newline. For example, size 2 with
            // bytes 0x1a and -1 writes 00021aff, because a negative byte prints as its unsigned
            // value and still takes two digits.
            StringBuilder line = new StringBuilder(4 + 2*templatesize);
            line.append(String.format("%04x", templatesize));
            for(int i = 0; i < templatesize; i++) {
                line.append(String.format("%02x", templatebuf[i]));
            }
            line.append("\n");
            bufferWriter.write(line.toString(), 0, line.length());
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (bufferWriter != null) {
                    bufferWriter.close();
                }
                if (fileWriter != null) {
                    fileWriter.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Both reading and writing require the MEDIA_MOUNTED state, so a read-only mount fails this
     * check.
     */
    private static boolean isStorageMounted(){
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }else{
            Log.d(TAG, "Can not read/write the storage media");
            return false;
        }
    }

    @Override
    protected final void stopPolling(DataPoller poller) {
        // Removes only the nodes that startPolling added for the mode it recorded.
        if(mode == 4) {
            poller.removeNode(dtwNode);
        } else if (mode == 1) {
            poller.removeNode(dtwNode);
            poller.removeNode(accelNode);
            poller.removeNode(spottingNode);
        }
    }
}
