package com.intel.context.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * TimerReceiver is the broadcast receiver that is notified when an alarm has expired.
 */

public class TimerReceiver extends BroadcastReceiver {

	/** Logging tag. */
    private static final String TAG = "com.intel.context.e.a.e";
    /** Callback to notify that the alarm has expired. */
    private ExpiryCallback listener = null;
    /** Internal ID of the Timer object. */
    private String timerId = null;

    /**
	 * Object constructor
	 *
     * @param listener Callback component of the Timer object that should be notified when the alarm has expired.
     * @param timerId The ID of the Timer object that needs to be notified when the alarm has expired.
     */
    public TimerReceiver(ExpiryCallback listener, String timerId) {
        this.listener = listener;
		this.timerId = timerId;
	}

	/**
	 * Processes the alarm signal that is being sent when the timer expires. At the end of the method the callback
	 *      is being notified.
	 *
	 * {@inheritDoc}
     */
	@Override
	public final void onReceive(Context context, Intent intent) {
		// The intent's contents are never read, because the filter on the timer's own action
		// already picks which broadcasts arrive. If the listener or ID is null, no callback is
		// made.
		if (listener != null && timerId != null) {
			listener.onExpired();
		}
    }
}
