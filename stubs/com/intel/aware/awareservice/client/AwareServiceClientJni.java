// Stand-in for the aware service client's native library libawareserviceclientjni (legacy records):
// reads one event from a sensor hub descriptor into a map. Works on the SensorHub stand-in device.
package com.intel.aware.awareservice.client;

import com.intel.aware.csp.jni.SensorHub;

import java.util.Map;

public class AwareServiceClientJni {

    /** Reads the next event from fd into out; negative on failure. */
    public int mapFromFd(int fd, String columnName, Map out) {
        return SensorHub.takeInto(fd, out);
    }
}
