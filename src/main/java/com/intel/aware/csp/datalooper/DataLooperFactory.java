/*
 * Builds data loopers, one kind per method: eleven of the create methods return a fresh
 * IDataLooper on each call, so nothing is cached or shared between callers and each caller owns
 * what it gets. The pan-zoom-tilt, tapping and terminal context methods instead log an error and
 * return null, so callers must check the result before using it.
 */
package com.intel.aware.csp.datalooper;

import android.util.Log;

/**
 * Legacy looper factory: a new looper on the aware service's sensors for each call. A type without
 * a legacy looper gives null.
 */
public class DataLooperFactory {
    /**
     * Shared instance; the class keeps no state and its methods are not final, so callers may use
     * this one or pass a subclass that hands out other loopers.
     */
    public static final DataLooperFactory DEFAULT = new DataLooperFactory();

    private static final String TAG = "DataLooperFactory";

    public IDataLooper createActivityDataLooper() {
        return new ActivityDataLooper();
    }

    public IDataLooper createDevicePositionDataLooper() {
        return new DevicePositionDataLooper();
    }

    public IDataLooper createEarTouchDataLooper() {
        return new GestureEartouchDataLooper();
    }

    public IDataLooper createFlickDataLooper() {
        return new GestureFlickDataLooper();
    }

    public IDataLooper createGlyphDataLooper() {
        return new GestureHMMDataLooper();
    }

    public IDataLooper createInstantActivityDataLooper() {
        return new InstantActivityDataLooper();
    }

    public IDataLooper createLiftDataLooper() {
        return new LiftDataLooper();
    }

    public IDataLooper createShakingDataLooper() {
        return new DirectionalShakingDataLooper();
    }

    public IDataLooper createUDGDataLooper() {
        return new DTWGestureDataLooper();
    }

    public IDataLooper createPedometerDataLooper() {
        return new PDRDataLooper();
    }

    public IDataLooper createAudioDataLooper() {
        return new AudioClassificationDataLooper();
    }

    /**
     * Gives null rather than throwing, so the error log is the only sign of it.
     */
    public IDataLooper createPanZoomTiltDataLooper() {
        Log.e(TAG, "not supported datalooper");
        return null;
    }

    public IDataLooper createTappingDataLooper() {
        Log.e(TAG, "not supported datalooper");
        return null;
    }

    public IDataLooper createTerminalContextDataLooper() {
        Log.e(TAG, "not supported datalooper");
        return null;
    }
}
