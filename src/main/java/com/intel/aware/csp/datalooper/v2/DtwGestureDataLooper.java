/*
 * Drives a user-defined gesture through child ContextDataLoopers and reports to its own callback
 * as JSON. In match mode one child streams matches, and their gsnum is forwarded as MatchData. In
 * enroll mode an accelerometer child sets ready once the device has been still, and a
 * gesture-sample child then feeds samples to the DTW JNI engine. The engine's results are reported
 * as EnrollData strings, and its finished template is written to external storage. The mode field
 * set by onStart decides which children onStop stops, and ready is shared between the callbacks of
 * the two enroll children.
 */
package com.intel.aware.csp.datalooper.v2;

import android.os.Environment;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intel.aware.csp.datalooper.DTWGSData;
import com.intel.aware.csp.datalooper.DTWGestureDataLooper;
import com.intel.aware.csp.datalooper.DTWGestureJni;
import com.intel.aware.csp.datalooper.IDataLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Registered as UserDefinedGesture: enrolls (mode 1) or matches (mode 4) a user-defined gesture
 * through child loopers on the hub's DTW gesture, accelerometer and gesture sample contexts.
 */
public final class DtwGestureDataLooper extends DataLooper {
    /**
     * Parsed from the start options; in match mode the loaded templates are filled into template1
     * and template2 and the whole object is serialized again for the child.
     */
    public static class GestureOption {
        public int mode;
        public int index;
        public int classMask;
        public int level;
        public String template1;
        public String template2;
    }

    /* =============== Fields =============== */
    //==============================================================================================
    private static String[] templateFiles = {"dtwgs_template0.txt", "dtwgs_template1.txt"};
    private final Object lock = new Object();
    /**
     * 0 after a failed or unsupported start, otherwise 4 or 1.
     */
    private int mode;
    private DataLooper outputLooper;
    private DataLooper templateLooper;
    private DataLooper gestureLooper;
    /**
     * Reset by each onStart, written by the accelerometer child's callback and read by the sample
     * child's callback.
     */
    private boolean ready;
    private boolean running = false;
    private boolean stopping = false;
    private boolean paused = false;
    /**
     * One engine per looper; the sample child's start and stop callbacks run dtwInit and dtwClean
     * around its use.
     */
    private DTWGestureJni gestureJni = new DTWGestureJni();

    /* =============== Override Methods =============== */
    //==============================================================================================
    @Override
    protected final void onStart(DataPoller sensor, String options) throws Exception {
        ready = false;
        // Gson returns null for null options, which fails here.
        final GestureOption option = getGson().fromJson(options, GestureOption.class);
        if (option == null) {
            throw new Exception("option fromJson failed");
        }

        mode = option.mode;
        final DtwGestureDataLooper self = this;
        if (mode == 4) {
            // Match mode: the hub's DTW gesture context matches against the saved templates, sent
            // in the option; a class whose template did not load is left out of the mask.
            option.template1 = ((option.classMask & 0x01) != 0) ? loadTemplate(0) : null;
            option.template2 = ((option.classMask & 0x02) != 0) ? loadTemplate(1) : null;
            // Example: classMask 3 with only template 0 on disk ends as mask 1 with template2
            // null.
            if (option.template1 == null) option.classMask &= ~0x01;
            if (option.template2 == null) option.classMask &= ~0x02;
            if (option.template1 == null && option.template2 == null) {
                // Mode is reset so that onStop does not stop a child that was never created.
                mode = 0;
                throw new Exception("No template chosen");
            }
            gestureLooper = new ContextDataLooper("DTWGS", 40);
            // Only this child exists in match mode and it reports, so the looper's start and stop
            // follow it.
            gestureLooper.start(getContext(), new ChildCallback(true) {
                @Override
                public void onData(IDataLooper who, String data) {
                    DTWGestureDataLooper.MatchData match = new DTWGestureDataLooper.MatchData();
                    // Example: a frame whose value is {"gsnum":2} is forwarded as MatchData with
                    // value "2".
                    match.value = new DTWGestureDataLooper.MatchData.MatchDataValue(
                            Integer.toString(value(data).get("gsnum").getAsInt()));
                    self.getCallback().onData(self.getSelf(), self.getGson().toJson(match));
                }
            }, getGson().toJson(option));
        } else if (mode == 1) {
            // Enroll mode: the DTW gesture context takes the option; the accelerometer tells when
            // the device is held still (ready), after which each gesture sample goes to the DTW
            // engine until three like samples make the template of the option's index.
            final int index = option.index;
            gestureLooper = new ContextDataLooper("DTWGS", 40);
            outputLooper = new ContextDataLooper("ACCEL", 0);
            templateLooper = new ContextDataLooper("GS", 15);
            // The DTW gesture child gets the raw options and reports only errors; start and stop
            // are reported by the sample child below.
            gestureLooper.start(getContext(), new ChildCallback(false), options);
            // Started with options {"shRate":10}, which applyOptions turns into shape rate 10 with
            // no properties.
            outputLooper.start(getContext(), new ChildCallback(false) {
                private int stillCount = 0;

                @Override
                public void onData(IDataLooper who, String data) {
                    JsonObject accel = value(data);
                    int x = accel.get("x").getAsInt();
                    int y = accel.get("y").getAsInt();
                    int z = accel.get("z").getAsInt();
                    if (ready) {
                        return;
                    }
                    // Example: x=0, y=0, z=1000 gives norm 1000 and counts as still; a reading
                    // with x=200 breaks the run and resets the count to 0.
                    int norm = (int) Math.sqrt(x * x + y * y + z * z);
                    if (norm <= 1300 && norm >= 700 && x >= -150 && x <= 150 && y >= -150 && y <= 150
                            && z >= 700 && z <= 1300) {
                        stillCount++;
                    } else {
                        stillCount = 0;
                    }
                    // The count must exceed 20, so the 21st consecutive still reading sets ready;
                    // after that the early return keeps "ready" from being reported again.
                    if (stillCount > 20) {
                        ready = true;
                        enrollResult("ready");
                    }
                }
            }, "{\"shRate\":10}");
            templateLooper.start(getContext(), new ChildCallback(true) {
                @Override
                public void onStarted(IDataLooper who) {
                    // The engine is set up before the start is reported and cleaned up after the
                    // child stops, so it lives as long as the sample stream.
                    gestureJni.dtwInit();
                    super.onStarted(who);
                }

                @Override
                public void onStopped(IDataLooper who) {
                    gestureJni.dtwClean();
                    super.onStopped(who);
                }

                @Override
                public void onData(IDataLooper who, String data) {
                    // Samples that arrive before the device has been still are dropped.
                    if (!ready) {
                        return;
                    }
                    JsonArray sample = value(data).getAsJsonArray("sample");
                    short[] shortSample = new short[sample.size()];
                    for (int i = 0; i < shortSample.length; i++) {
                        shortSample[i] = (short) sample.get(i).getAsInt();
                    }
                    DTWGSData result = gestureJni.dtwProcess(shortSample, shortSample.length);
                    // Flag 0 is a usable sample: counts 1 and 2 are reported as progress, 3 saves
                    // the template, and any other count is reported as "ignore"; flags 1 and 2
                    // report small_force and unlike, and other flags report nothing.
                    if (result.enroll_flag == 0) {
                        if (result.enroll_cnt < 3 && result.enroll_cnt > 0) {
                            enrollResult(Integer.toString(result.enroll_cnt));
                        } else if (result.enroll_cnt == 3) {
                            // Saved under the option's index, and indexes 0 and 1 are the two
                            // files that match mode loads for classMask bits 0x01 and 0x02.
                            enrollResult(saveTemplate(result.buf, result.size, index) ? "success" : "fail");
                        } else {
                            enrollResult("ignore");
                        }
                    } else if (result.enroll_flag == 1) {
                        enrollResult("small_force");
                    } else if (result.enroll_flag == 2) {
                        enrollResult("unlike");
                    }
                }
            }, null);
        } else {
            // Any other mode is refused before a child is created.
            mode = 0;
            String errMsg = "Unsupported operation mode";
            Log.e("DTWGestureDataLooper", errMsg);
            throw new Exception(errMsg);
        }
    }

    /**
     * Passes a child looper's start, stop (when reports is set) and errors on as this looper's.
     */
    private class ChildCallback implements IDataLooper.Callback {
        /**
         * When false only errors are forwarded, so a looper reports start and stop once, through
         * the one child built with true.
         */
        private final boolean reports;

        ChildCallback(boolean reports) {
            this.reports = reports;
        }

        @Override
        public void onStarted(IDataLooper who) {
            if (reports) {
                getCallback().onStarted(getSelf());
            }
        }

        @Override
        public void onStopped(IDataLooper who) {
            if (reports) {
                getCallback().onStopped(getSelf());
            }
        }

        @Override
        public void onError(IDataLooper who, String error) {
            getCallback().onError(getSelf(), error);
        }

        @Override
        public void onData(IDataLooper who, String data) {
        }
    }

    /**
     * Each child's data is the envelope built by NodeCallback.onNodeData; this returns its value
     * object.
     */
    private static JsonObject value(String data) {
        return JsonParser.parseString(data).getAsJsonObject().getAsJsonObject("value");
    }

    private void enrollResult(String result) {
        DTWGestureDataLooper.EnrollData enroll = new DTWGestureDataLooper.EnrollData();
        enroll.value = new DTWGestureDataLooper.EnrollData.EnrollDataValue(result);
        getCallback().onData(getSelf(), getGson().toJson(enroll));
    }

    private static File templateFile(int index) {
        // Both template files sit in a user-defined-gesture folder under the external storage
        // root.
        return new File(Environment.getExternalStorageDirectory(), "user-defined-gesture/" + templateFiles[index]);
    }

    /**
     * The first line of the template file of the index, or null when storage is not mounted or
     * the file cannot be read.
     */
    private static String loadTemplate(int index) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(templateFile(index)))) {
            // Only the first line is read, which matches the one-line format saveTemplate writes.
            return reader.readLine();
        } catch (Exception e) {
            Log.d("DTWGestureDataLooper", "no template " + index + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Writes the template as one line: the size in four hex digits, then two hex digits a byte.
     */
    private static boolean saveTemplate(byte[] buf, int size, int index) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        try {
            File file = templateFile(index);
            // The folder is created on the first save.
            file.getParentFile().mkdirs();
            // Example: size 2 with bytes 0x01 and -1 gives "0002", "01" and "ff", written as
            // 000201ff followed by a newline; Formatter prints a negative byte as its unsigned two
            // digits.
            StringBuilder line = new StringBuilder(String.format("%04x", size));
            for (int i = 0; i < size; i++) {
                line.append(String.format("%02x", buf[i]));
            }
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(line.append("\n").toString());
            }
            return true;
        } catch (Exception e) {
            Log.e("DTWGestureDataLooper", "create template failed: " + e.getMessage());
            return false;
        }
    }

    @Override
    protected final void onStop(DataPoller sensor) {
        // Only modes 4 and 1 hold child loopers. A failed onStart leaves mode at 0, so stop does
        // nothing.
        if (mode == 4) {
            gestureLooper.stop();
        } else if (mode == 1) {
            gestureLooper.stop();
            outputLooper.stop();
            templateLooper.stop();
        }
    }
}
