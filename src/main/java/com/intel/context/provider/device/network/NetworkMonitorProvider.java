package com.intel.context.provider.device.network;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.intel.context.exception.ContextProviderException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.device.network.receiver.NetworkReceiver;
import com.intel.context.util.ValueChecks;
import com.intel.util.Utils;

/**
 * Monitors network states, including on-line time, traffic sent/received, and network type.
 */
public class NetworkMonitorProvider implements IStateProvider {

    private static final String tag = "a";
    private Context context;
    private NetworkReceiver receiver = null;
    /**
     * 1000 * 60 * 60 * 2 = 7,200,000 ms. The value persists across starts of the same instance
     * unless an option overrides it.
     */
    private long monitorInterval = 1000 * 60 * 60 * 2; // 2 hours by default
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    /**
     * This is public and static because NetworkReceiver reads it. A TIME_WINDOW option changes it
     * process-wide, and it keeps that value after stop(). 2 * 60 * 1000 = 120,000 ms.
     */
    public static long timeWindow = 2 * 60 * 1000; // 2 minutes by default

    public NetworkMonitorProvider() {
        // empty
    }

    @Override
    public void start(final Context context, IProviderPublisher publisher, Bundle options)
            throws ContextProviderException {
        this.context = context;
        // check required permissions before we start
        Utils.checkPermission(context, "android.permission.ACCESS_WIFI_STATE");
        Utils.checkPermission(context, "android.permission.ACCESS_NETWORK_STATE");
        Utils.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION");

        this.receiver = new NetworkReceiver(publisher);

        // parse the options bundle passed in - if none was passed assume the defaults are desired
        if (options != null) {
            // A missing key keeps the current value. A key of another type aborts start before the
            // receiver is registered or the alarm is set.
            if (!ValueChecks.isMissingOrOfType(options, Long.class, "MONITOR_INTERVAL")) {
                Log.e(NetworkMonitorProvider.tag, "MONITOR_INTERVAL setting is an invalid type.");
                throw new ContextProviderException("MONITOR_INTERVAL setting is an invalid type.");
            }
            this.monitorInterval = options.getLong("MONITOR_INTERVAL", this.monitorInterval);

            if (!ValueChecks.isMissingOrOfType(options, Long.class, "TIME_WINDOW")) {
                Log.e(NetworkMonitorProvider.tag, "TIME_WINDOW setting is an invalid type.");
                throw new ContextProviderException("TIME_WINDOW setting is an invalid type.");
            }
            NetworkMonitorProvider.timeWindow = options.getLong("TIME_WINDOW",
                    NetworkMonitorProvider.timeWindow);
        }

        // Here are listed the actions expected to trigger updates
        // - When network state changes, the CONNECTIVITY_CHANGE intent is broadcast
        // - The provider's own action is broadcast by the repeating alarm set below
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // This action string must match the alarm intent's action below, or the periodic
        // broadcasts never reach the receiver.
        filter.addAction("com.intel.context.provider.device.network.NetworkProvider");

        // Register the receiver to listen for the actions above
        this.context.registerReceiver(this.receiver, filter);

        // create the monitoring intent and pending intent
        this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent();
        i.setAction("com.intel.context.provider.device.network.NetworkProvider");
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent for this action, so a restart
        // leaves a single alarm. The first alarm fires at the current time, giving an immediate
        // update.
        this.pendingIntent = PendingIntent.getBroadcast(this.context, 0, i,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // repeat the update broadcast at the monitoring interval
        this.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                this.monitorInterval, this.pendingIntent);
    }

    @Override
    public void stop() {
        // stop() assumes start() completed; context, receiver, alarmManager and pendingIntent are
        // set only there.
        this.context.unregisterReceiver(this.receiver);
        this.alarmManager.cancel(this.pendingIntent);
        this.receiver = null;
    }

}
