/*
 * Stand-in for Google Play services' GooglePlayServicesUtil, which no registry serves. The
 * stand-in location client is backed by Android's own location service, so "Play services" are
 * available when the device has that service.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return context.getSystemService(Context.LOCATION_SERVICE) != null
                ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
