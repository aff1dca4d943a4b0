/*
 * Stand-in for Google Play services' LocationClient (old location client API), which no registry
 * serves. It is backed by Android's own LocationManager: connecting succeeds when the device has
 * a location service, and requested updates hand on the fixes of Android's network provider
 * (balanced power) or GPS provider (other priorities), no more often than the fastest interval.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, android.location.LocationListener> listeners =
            new HashMap<LocationListener, android.location.LocationListener>();
    private LocationManager locationManager = null;

    public LocationClient(Context context, ConnectionCallbacks callbacks,
            OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    /**
     * Connects asynchronously; the result reaches the callbacks on the main thread.
     */
    public void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager == null) {
                    failedListener.onConnectionFailed(
                            new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                } else {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        if (locationManager != null) {
            for (android.location.LocationListener listener : listeners.values()) {
                locationManager.removeUpdates(listener);
            }
        }
        listeners.clear();
        locationManager = null;
        // An explicit disconnect() reports onDisconnected here; Play services' client calls
        // onDisconnected only when the connection to the service is lost, not after the app
        // disconnects.
        callbacks.onDisconnected();
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        if (locationManager == null) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
        removeLocationUpdates(listener);
        final long fastest = request.getFastestInterval();
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            private long lastTime = Long.MIN_VALUE;

            @Override
            public void onLocationChanged(Location location) {
                long now = android.os.SystemClock.elapsedRealtime();
                if (lastTime != Long.MIN_VALUE && now - lastTime < fastest) {
                    return;
                }
                lastTime = now;
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // Any priority other than balanced power uses the GPS provider alone, while Play services'
        // LocationClient takes fixes from the fused provider, which combines GPS, Wi-Fi and cell
        // sources.
        String provider = request.getPriority() == LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        listeners.put(listener, forwarder);
        locationManager.requestLocationUpdates(provider, request.getInterval(), 0.0f, forwarder,
                Looper.getMainLooper());
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener forwarder = listeners.remove(listener);
        if (forwarder != null && locationManager != null) {
            locationManager.removeUpdates(forwarder);
        }
    }
}
