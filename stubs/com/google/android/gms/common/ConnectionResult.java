/*
 * Stand-in for Google Play services' ConnectionResult (old location client API), which no
 * registry serves. Carries the result code of a connection attempt of the stand-in
 * LocationClient.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

}
