// Stand-in for the native helper library libawarenativehelperjni: the pipes between the sensor hub
// and its readers and the poll over them. Works on the SensorHub stand-in device.
package com.intel.aware.csp.jni;

public final class AwareNativeHelper {

    private AwareNativeHelper() {
    }

    /** A new pipe: {read end, write end}. */
    public static int[] pipe() {
        return SensorHub.pipe();
    }

    public static void close(int[] fds) {
        SensorHub.close(fds);
    }

    /** Blocks until some of fds can be read and returns them. */
    public static int[] poll(int[] fds) {
        return SensorHub.poll(fds);
    }
}
