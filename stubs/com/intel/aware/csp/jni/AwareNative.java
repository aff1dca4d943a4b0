// Stand-in for the sensor hub's native engine libawarenative, legacy interface (sensors by numeric
// type). Works on the SensorHub stand-in device, whose records then carry the sensor id.
package com.intel.aware.csp.jni;

import java.util.Map;

public final class AwareNative {

    private AwareNative() {
    }

    /** Starts writing the sensor's events into fd; negative on failure. */
    public static int startWithRate(int fd, int type, String option, int rate) {
        return SensorHub.start(fd, String.valueOf(type), option, rate);
    }

    public static void stop(int fd) {
        SensorHub.stop(fd);
    }

    public static boolean isAvailable(int type) {
        return type >= 0 && SensorHub.hasContext(String.valueOf(type));
    }

    /** Reads the next event from fd into out; negative on failure. */
    public static int mapFromFd(int fd, String key, Map out) {
        return SensorHub.takeInto(fd, out);
    }
}
