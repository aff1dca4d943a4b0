package com.intel.context.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.format.DateUtils;

import java.util.UUID;

/**
 * AlarmTimer is the implementation of Timer interface, using Android's AlarmManager to start,
 * cancel and handle the expiration of an alarm and to set a new alarm if the Timer is repeating.
 */
public class AlarmTimer implements Timer {

	/** Logging tag. */
	private static String TAG = "com.intel.context.e.a.b";
	/** Intent action of this Timer's alarm. */
	private String action = null;
	private AlarmManager alarmManager = null;
	private PendingIntent pendingIntent = null;
	private Context context = null;
	/** Receiver that processes the expiration of the alarm. */
	private BroadcastReceiver receiver = null;
	/** Object holding whether this is an active timer. */
	private Boolean running = false;
	/** ID of this timer. */
	private String timerId = null;

	/**
	 * Creates a new AlarmTimer object.
	 *
     * @param ctx The application context object.
     */
	public AlarmTimer(Context ctx) {
		alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		context = ctx;
		// generate a random ID for this timer
		timerId = UUID.randomUUID().toString();
		// The action comes from the random ID, so each timer's receiver only hears its own alarm,
		// as "<uuid>.ALARM".
		action = timerId + ".ALARM";
	}

	/**
	 * The interval is in seconds. With interval 30, the trigger is elapsedRealtime() + 30000 ms,
	 * counted since boot including sleep, and the alarm wakes the device.
	 */
	@Override
	public final void start(long interval, ExpiryCallback listener) throws TimerException {
		// A second start on a running timer throws, so cancel must come first. The running flag is
		// set before the receiver is registered.
		if (running) {
			throw new TimerException("Timer " + timerId + " already in progress");
		}
		running = true;
		pendingIntent = createPendingIntent(listener);
		long trigger = SystemClock.elapsedRealtime() + interval * DateUtils.SECOND_IN_MILLIS;
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, trigger, pendingIntent);
	}

	/**
	 * The repeat period is also given in seconds and converted to milliseconds. The first firing
	 * comes one full period after the call.
	 */
	@Override
	public final void startRepeating(long interval, ExpiryCallback listener) throws TimerException {
		if (running) {
			throw new TimerException("Timer " + timerId + " already in progress");
		}
		running = true;
		pendingIntent = createPendingIntent(listener);
		// trigger for the pending intent should be
		// the time elapsed since device boot in milliseconds added
		// to the timer interval in millis
		long trigger = SystemClock.elapsedRealtime() + DateUtils.SECOND_IN_MILLIS * interval;
		// interval must be specified in milliseconds
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				trigger, DateUtils.SECOND_IN_MILLIS * interval, pendingIntent);
	}

	@Override
	public final void cancel() throws TimerException {
		// Cancelling a timer that is not running throws rather than doing nothing.
		if (!running) {
			throw new TimerException("Timer not set");
		}
		// cancel any pending intents
		alarmManager.cancel(pendingIntent);
		// unregister the receiver
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		running = false;
	}

    /**
     * Unregisters the receiver if the timer was dropped without cancel.
     */
    @Override
    protected final void finalize() throws Throwable {
		super.finalize();
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
    }

    /**
     * Creates the PendingIntent which contains the alarm code after it expires.
     *
     * @param listener The callback {@link ExpiryCallback} implemented in the Android architecture component
     *                  running this AlarmTimer.
     * @return The PendingIntent associated with this alarm.
     */
	private PendingIntent createPendingIntent(ExpiryCallback listener) {
		// register the broadcast receiver
		receiver = new TimerReceiver(listener, timerId);
		// A new receiver is registered on each start and stays registered until cancel or
		// finalize.
		context.registerReceiver(receiver, new IntentFilter(action));
		Intent intent = new Intent(action);
		// Request code and flags are 0. Each timer has its own action, so these PendingIntents do
		// not match one another.
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}
}
