// Stand-in for the beacon library's utilities (com.melvilia.sdk.BeaconUtils), written from ResultCache's
// calls: a beacon's distance and its membership of a region.
package com.melvilia.sdk;

public class BeaconUtils {

    /** Path-loss exponent of the log-distance model (2 is free space). */
    private static final double PATH_LOSS_EXPONENT = 2.0;

    /**
     * Estimated distance in metres: 10 ^ ((measuredPower - rssi) / (10 * n)), so 1 m when the RSSI
     * equals the measured power.
     */
    public static double distance(Beacon beacon) {
        return Math.pow(10.0, (beacon.measuredPower - beacon.rssi) / (10.0 * PATH_LOSS_EXPONENT));
    }

    /** True when the beacon has the region's UUID (ignoring case), major and minor; null fields match any. */
    public static boolean isInRegion(Beacon beacon, Region region) {
        return (region.proximityUUID == null || region.proximityUUID.equalsIgnoreCase(beacon.proximityUUID))
                && (region.major == null || region.major == beacon.major)
                && (region.minor == null || region.minor == beacon.minor);
    }
}
