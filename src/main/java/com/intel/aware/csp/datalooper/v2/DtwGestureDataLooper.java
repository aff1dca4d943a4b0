package com.intel.aware.csp.datalooper.v2;

import android.util.Log;

import com.intel.aware.csp.datalooper.DTWGestureJni;

/**
 * Registered as UserDefinedGesture. onStart always throws once the options parse, so start never
 * completes.
 */
public final class DtwGestureDataLooper extends DataLooper {
    public static class GestureOption {
    }

    /* =============== Fields =============== */
    //==============================================================================================
    private static String[] templateFiles = {"dtwgs_template0.txt", "dtwgs_template1.txt"};
    private final Object lock = new Object();
    private int mode;
    private DataLooper outputLooper;
    private DataLooper templateLooper;
    private DataLooper gestureLooper;
    private boolean ready;
    private boolean running = false;
    private boolean stopping = false;
    private boolean paused = false;
    private DTWGestureJni gestureJni = new DTWGestureJni();

    /* =============== Override Methods =============== */
    //==============================================================================================
    @Override
    protected final void onStart(DataPoller sensor, String options) throws Exception {
        ready = false;
        // Gson returns null for null or empty options, and that is reported as a parse failure.
        final GestureOption option = getGson().fromJson(options, GestureOption.class);
        if (option == null) {
            throw new Exception("option fromJson failed");
        }

        mode = 0;
        // no operation mode is supported, so starting always fails
        String errMsg = "Unsupported operation mode";
        Log.e("DTWGestureDataLooper", errMsg);
        throw new Exception(errMsg);
    }

    @Override
    protected final void onStop(DataPoller sensor) {
        // Only modes 4 and 1 hold child loopers. onStart always leaves mode at 0, so stop does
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
