/*
 * Runs one location strategy at a time through a StrategyManager and switches between GPS and a
 * network-based strategy as conditions change. It uses the network strategy (Google Play services
 * if available, else the network provider) only while a mobile or Wi-Fi link is up and the network
 * provider is enabled; otherwise it uses GPS. Connectivity broadcasts, network provider enable and
 * disable events, and a wake-up alarm all call updateStrategy, which stops the old strategy before
 * starting the new one. While GPS runs, the alarm checks every 3 minutes whether a fix arrived. If
 * none did, it pauses GPS for 10 minutes. Fixes reach the observer through onLocation, and stop
 * must follow start.
 */
package com.intel.context.provider.location.strategy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.intel.context.provider.location.exception.LocationException;
import com.intel.context.provider.location.filter.LocationFilterChain;
import com.intel.context.provider.location.listener.CustomizationOptions;
import com.intel.context.provider.location.strategy.StrategyManager.StrategyType;

public final class NetworkOverGpsStrategy implements LocationStrategy, StrategyObserver {
    /**
     * The action is built from the class name, so only the receiver registered in start with this
     * action picks up the alarm.
     */
    private final static String ALARM_ACTION = NetworkOverGpsStrategy.class.getName() + ".ALARM";

    private Context context = null;
    private StrategyManager strategies = null;
    private StrategyType currentStrategy = null;
    private CustomizationOptions locationConfig = null;
    private StrategyObserver callback = null;
    private LocationFilterChain updateSettings = null;
    private LocationManager locationManager = null;
    private ConnectivityManager connectivityManager = null;
    /**
     * Only connectivityReceiver writes these flags, and they start false, so updateStrategy picks
     * GPS until a broadcast reports a connected mobile or Wi-Fi network.
     */
    private boolean mobileConnected = false;
    private boolean wifiConnected = false;

    private StrategyType preferredStrategy = null; 
    private AlarmManager alarmManager = null;
    private PendingIntent alarmIntent = null;
    /**
     * onLocation sets this, and each alarm and each strategy switch clears it, so an alarm sees
     * only fixes from the interval just ended.
     */
    private boolean hasRecentFix = false;

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.compareTo(ConnectivityManager.CONNECTIVITY_ACTION) == 0) {
                try {
                    // Only the flag for this network's type changes, so losing Wi-Fi while mobile
                    // stays connected keeps mobileConnected true and the network strategy in use.
                    NetworkInfo activeNetwork = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                    if (activeNetwork.isConnected()) {
                        if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                            mobileConnected = true;
                        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                            wifiConnected = true;
                        }
                    } else {
                        if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                            mobileConnected = false;
                        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                            wifiConnected = false;
                        }
                    }
                    updateStrategy();
                } catch (LocationException e) {
                    Log.e("LocationProvider", TAG + "ConnectivityWatcher");
                }
            }
        }
    };

    private BroadcastReceiver gpsActivityReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (currentStrategy == StrategyType.STRATEGY_GPS) {
                if (!hasRecentFix) {
                    // no fix since the last alarm: pause GPS and check again later
                    stopStrategy();
                    scheduleAlarm(60000 * 10);
                } else {
                    // A fix arrived since the last alarm, so GPS keeps running and is checked
                    // again in 3 minutes.
                    scheduleAlarm(60000 * 3);
                }
            } else if (currentStrategy == null) {
                try {
                    updateStrategy();
                } catch (LocationException e) {
                    Log.e("LocationProvider", TAG + "GPSActivityWatcher");
                }
            }
            // Clearing after every alarm means the next check counts only fixes that arrive from
            // now on.
            hasRecentFix = false;
        }
    };

    private LocationListener networkProviderListener = new LocationListener() {
        @Override
        public final void onProviderDisabled(String provider) {
            if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                try {
                    updateStrategy();
                } catch (LocationException e) {
                    Log.e("LocationProvider", TAG + "NetworkproviderWatcher");
                }
            }
        }

        @Override
        public final void onProviderEnabled(String provider) {
            if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                // Re-evaluation is skipped when there is no active network.
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    try {
                        updateStrategy();
                    } catch (LocationException e) {
                        Log.e("LocationProvider", TAG + "NetworkproviderWatcher");
                    }
                }
            }
        }

        // Fixes from this listener are not used, because it is registered only to get provider
        // enable and disable callbacks.
        @Override
        public final void onLocationChanged(Location location) {
        }

        @Override
        public final void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    private static final String TAG = "NetworkOverGPS: ";

    public NetworkOverGpsStrategy(Context context) {
        this.context = context;

        strategies = new StrategyManager(this.context);
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);

        // The network provider is the default, and the check below replaces it with Google Play
        // services when those report SUCCESS.
        preferredStrategy = StrategyType.STRATEGY_NETWORK;

        try {
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context) == ConnectionResult.SUCCESS) {
                preferredStrategy = StrategyType.STRATEGY_GOOGLE_PLAY_SERVICE;
            }
        } catch (NoClassDefFoundError e) {
            Log.e("LocationProvider", TAG + "Error checking Google Play Service");
        }
    }

    @Override
    public final void start(CustomizationOptions options, StrategyObserver observer, LocationFilterChain filterChain) throws LocationException {
        // A fixed configuration with minTime 50000 is built here and passed to every strategy this
        // class starts.
        locationConfig = new CustomizationOptions("{\"minTime\": 50000}");

        callback = observer;
        updateSettings = filterChain;

        // The first strategy is chosen before any listener or receiver is registered, so an
        // exception here leaves nothing registered.
        updateStrategy();

        try {
            // The one-hour interval and zero distance keep this registration light, since it
            // exists only to watch the provider's state.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60 * 60 * 1000, 0.0f, networkProviderListener);
        } catch (Exception e) {
            // A failure is only logged, and start still registers both receivers.
            Log.e("LocationProvider", TAG + "start");
        }
        context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        context.registerReceiver(gpsActivityReceiver, new IntentFilter(ALARM_ACTION));
    }

    @Override
    public final void stop() {
        // This undoes each registration made in start, then stops the running strategy and cancels
        // its alarm.
        locationManager.removeUpdates(networkProviderListener);
        context.unregisterReceiver(connectivityReceiver);
        context.unregisterReceiver(gpsActivityReceiver);
        stopStrategy();
    }

    @Override
    public final StrategyType getType() {
        return StrategyType.STRATEGY_NETWORK_OVER_GPS;
    }

    @Override
    public final void onLocation(Location location) {
        // The fix is recorded for the alarm check before it is forwarded.
        hasRecentFix = true;
        if (callback != null) {
            callback.onLocation(location);
        }
    }

    private void updateStrategy() throws LocationException {
        // GPS is the fallback. For example, Wi-Fi connected with the network provider disabled
        // still gives GPS.
        StrategyType newStrategy = StrategyType.STRATEGY_GPS;

        if (mobileConnected || wifiConnected) {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                newStrategy = preferredStrategy;
            }
        }
        // When the choice is unchanged, the running strategy and its pending alarm are left
        // untouched.
        if (currentStrategy == newStrategy)
            return;

        stopStrategy();

        if (newStrategy == StrategyType.STRATEGY_GPS) {
            // The alarm is set before the start, so the first fix check comes 3 minutes after GPS
            // begins.
            scheduleAlarm(60000 * 3);
        }
        try {
            strategies.start(newStrategy, locationConfig, this, updateSettings);
        } catch (LocationException e) {
            // No strategy runs now, so the alarm receiver, which sees a null strategy, tries
            // again in 3 minutes.
            scheduleAlarm(60000 * 3);
            throw e;
        }
        // This is reached only after a successful start. On failure, currentStrategy stays null
        // from stopStrategy.
        currentStrategy = newStrategy;
        hasRecentFix = false;
    }

    private void stopStrategy() {
        // Cancelling here means a stopped strategy leaves no pending check, so the paused-GPS path
        // must schedule its 10-minute alarm after this call.
        cancelAlarm();

        strategies.stop();
        currentStrategy = null;
    }

    private void scheduleAlarm(long millis) {
        // Cancelling first ensures at most one alarm is pending.
        cancelAlarm();

        Intent intent = new Intent(ALARM_ACTION);
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        //@formatter:off
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + millis, alarmIntent);
        //@formatter:on
    }

    private void cancelAlarm() {
        if (alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
            // Clearing the field makes a repeated cancel a no-op.
            alarmIntent = null;
        }
    }
}
