/*
 * Wraps a ContextDataLooper reading the "GYRO" source and relays its start, stop, data and error
 * events to this looper's own callback, passing getSelf() as the node. onStart must run before
 * onStop, because onStop stops the inner looper that onStart creates. Each JSON reading has its
 * "value" element parsed into x, y and z. Those are scaled by 200 and truncated to ints in an
 * AwareClientUtils. The result is forwarded only when at least one of them is nonzero.
 */
package com.intel.aware.csp.datalooper.v2;

import com.intel.aware.awareservice.client.AwareClientUtils;
import com.intel.aware.csp.datalooper.IDataLooper;

/**
 * Gyroscope data looper
 */
public final class GyroDataLooper extends DataLooper {

    private ContextDataLooper looper;

    static class GyroMessage {
        @com.google.gson.annotations.SerializedName("value")
        public com.google.gson.JsonElement payload;

        private GyroMessage() {}
    }

    static class GyroKey {
        public float x;
        public float y;
        public float z;

        private GyroKey() {}
    }

    @Override
    protected final void onStart(DataPoller poller, String options) throws Exception {

        looper = new ContextDataLooper("GYRO", 1);
        // Captured so the anonymous callback can reach this looper's callback, Gson instance and
        // getSelf() rather than the inner looper.
        final GyroDataLooper gyro = this;

        // The last argument is a fixed option string for the inner looper, so the options passed
        // to onStart are not forwarded.
        looper.start(getContext(), new IDataLooper.Callback() {
            @Override
            public final void onStarted(IDataLooper dataNode) {
                gyro.getCallback().onStarted(gyro.getSelf());
            }

            @Override
            public final void onStopped(IDataLooper dataNode) {
                gyro.getCallback().onStopped(gyro.getSelf());
            }

            @Override
            public final void onData(IDataLooper dataNode, String data) {
                GyroMessage gyroMessage = gyro.getGson().fromJson(data, GyroMessage.class);
                GyroKey key = gyro.getGson().fromJson(gyroMessage.payload, GyroKey.class);
                // Casting truncates toward zero. Example: x = 0.004 gives 0.8, which becomes 0, so
                // a reading under 1/200 in every axis yields all zeros and is dropped below.
                AwareClientUtils thresholds = new AwareClientUtils((int) (key.x * 200.0),
                        (int) (key.y * 200.0), (int) (key.z * 200.0));
                if(0 != thresholds.deltX || 0 != thresholds.deltY || 0 != thresholds.deltZ) {
                    // The scaled integer object replaces the original "value" element, so
                    // consumers receive deltas rather than the raw floats.
                    gyroMessage.payload = gyro.getGson().toJsonTree(thresholds);
                } else {
                    return;
                }

                gyro.getCallback().onData(gyro.getSelf(), gyro.getGson().toJson(gyroMessage));
            }

            @Override
            public final void onError(IDataLooper dataNode, String msg) {
                gyro.getCallback().onError(gyro.getSelf(), msg);
            }
        }, "{\"shRate\":50,\"shCont\":1}");
    }

    @Override
    protected final void onStop(DataPoller poller) {
        looper.stop();
    }
}
