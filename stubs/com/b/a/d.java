// Stand-in for the minified beacon library's utilities (com.b.a.d), written from BeaconStateProvider's
// calls: distance and proximity of a beacon from its RSSI and advertised measured power.
package com.b.a;

public class d {

    public enum a {
        FAR, NEAR, IMMEDIATE
    }

    /** Path-loss exponent of the log-distance model (2 is free space). */
    private static final double PATH_LOSS_EXPONENT = 2.0;

    /**
     * Estimated distance in metres: 10 ^ ((measuredPower - rssi) / (10 * n)), so 1 m when the RSSI
     * equals the measured power.
     */
    public static double a(a_2 beacon) {
        return Math.pow(10.0, (beacon.measuredPower - beacon.rssi) / (10.0 * PATH_LOSS_EXPONENT));
    }

    /** IMMEDIATE under 0.5 m, NEAR under 3 m, FAR beyond. */
    public static a b(a_2 beacon) {
        double distance = a(beacon);
        if (distance < 0.5) {
            return a.IMMEDIATE;
        } else if (distance < 3.0) {
            return a.NEAR;
        }
        return a.FAR;
    }
}
