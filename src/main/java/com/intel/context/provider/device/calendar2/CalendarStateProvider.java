package com.intel.context.provider.device.calendar2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.intel.context.exception.ContextProviderException;
import com.intel.context.provider.ContentQuery;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.device.calendar.CalendarEventReceiver;
import com.intel.context.util.ValueChecks;
import com.intel.util.Utils;

/**
 * State provider for the calendar events of the device.
 */
public class CalendarStateProvider implements IStateProvider {

    private static final String logTag = "a";
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private Context context;
    /**
     * The default is 1800000 ms, which is 30 minutes.
     */
    private long interval = AlarmManager.INTERVAL_HALF_HOUR;
    private CalendarEventReceiver receiver;

    /**
     * Starts updating the state of this provider.
     *
     * @param context  The android context provided.
     * @param publisher The publisher used for updating state. Should be enabled
     *                  after start.
     * @throws ContextProviderException
     *             If something goes wrong. This will prevent the provider from
     *             being started, also notifying the user about the exception.
     */
    @Override
    public void start(Context context, IProviderPublisher publisher, Bundle settings) throws ContextProviderException {

        this.context = context;

        // checking the permissions in order to receive the data
        Utils.checkPermission(this.context, android.Manifest.permission.READ_CALENDAR);

        if (settings != null) {
            // Check if INTERVAL is an Long, if not, raise an exception
            if (!ValueChecks.isMissingOrOfType(settings, Long.class, "INTERVAL")) {
                String error = "Settings has an invalid type";
                Log.e(logTag, error);
                throw new ContextProviderException(error);
            }

            // Get the monitor interval or assign default
            this.interval = settings.getLong("INTERVAL", this.interval);
        }

        ContentQuery cq = new ContentQuery(this.context);

        this.receiver = new CalendarEventReceiver(publisher, cq, cq);

        // The alarm intent and the receiver filter must use this same action, or broadcasts never
        // reach the receiver.
        String action = "com.intel.context.provider.device.calendar.CalendarProvider";
        IntentFilter filter = new IntentFilter(action);

        this.context.registerReceiver(this.receiver, filter);

        this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent();
        intent.setAction(action);
        // With request code 0 and FLAG_CANCEL_CURRENT, a second start cancels the earlier
        // PendingIntent. Only the newest alarm then delivers.
        this.pendingIntent = PendingIntent.getBroadcast(this.context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // A first trigger at the current time fires at once, then repeats every interval.
        // RTC_WAKEUP wakes the device for each broadcast.
        this.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), this.interval,
                this.pendingIntent);
    }

    /**
     * Stop updating the state of context item or data source represented by
     * this provider.
     */
    @Override
    public void stop() {
        // Call this only after start. The alarm is cancelled before the receiver is removed, so no
        // further broadcasts are scheduled for it.
        this.alarmManager.cancel(this.pendingIntent);
        this.context.unregisterReceiver(this.receiver);
        this.receiver = null;
        this.alarmManager = null;
    }
}
