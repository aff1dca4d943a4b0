/*
 * Stand-in for Google Play services' GooglePlayServicesClient (old location client API), which no
 * registry serves: the callbacks a client reports its connection state to.
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
