// Stand-in for the aware service client's native library, v2 records: reads one event from a sensor
// hub descriptor as JSON. Works on the SensorHub stand-in device.
package com.intel.aware.awareservice.client;

import com.intel.aware.csp.jni.SensorHub;

public class AwareServiceClient2Jni {

    /** The next event read from fd as a JSON object text, or null. */
    public String mapFdJson(int fd, String columnName) {
        return SensorHub.takeJson(fd);
    }
}
