// Stand-in for the sensor hub's native engine libawarenative, v2 interface (contexts by name). Works
// on the SensorHub stand-in device, which is fed with the records the run supplies.
package com.intel.aware.csp.jni;

import java.io.File;

public final class AwareNative2 {

    private AwareNative2() {
    }

    /**
     * Starts the engine. With a model path, its GestureModel dir must exist. 0 on success.
     */
    public static int init(int highDpi, String modelPath) {
        if (modelPath != null && !new File(modelPath, "GestureModel").isDirectory()) {
            return -1;
        }
        SensorHub.setModelPath(modelPath);
        return 0;
    }

    /** Starts writing the named context's events into fd; negative on failure. */
    public static int start(int fd, String name, String properties, int rate, int mode, int shapeContent) {
        return SensorHub.start(fd, name, properties, rate);
    }

    public static void stop(int fd) {
        SensorHub.stop(fd);
    }

    public static boolean isAvailable(String name) {
        return name != null && SensorHub.hasContext(name);
    }

    /** The next event read from fd as a JSON object text, or null. */
    public static String mapFdJson(int fd, String name) {
        return SensorHub.takeJson(fd);
    }
}
