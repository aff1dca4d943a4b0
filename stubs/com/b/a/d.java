// Stand-in for the minified beacon library's utilities (com.b.a.d), written from BeaconStateProvider's
// calls: distance (com.melvilia.sdk.BeaconUtils) and proximity of a beacon.
package com.b.a;

import com.melvilia.sdk.BeaconUtils;

public class d {

    public enum a {
        FAR, NEAR, IMMEDIATE
    }

    /** Estimated distance in metres (BeaconUtils.distance). */
    public static double a(a_2 beacon) {
        return BeaconUtils.distance(beacon);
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
