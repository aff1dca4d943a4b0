package com.intel.context.provider.device.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.intel.context.exception.ContextProviderException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.device.battery.receiver.BatteryReceiver;
import com.intel.context.util.ValueChecks;

import java.util.Locale;

/**
 * State provider class for battery information.
 * 
 */
public class BatteryStateProvider implements IStateProvider {

	private static final String logTag = "a";
	private IProviderPublisher publisher = null;
	private BatteryReceiver receiver = null;
	private Context context;

	/**
	 * Start updating the state of context item or data source represented by
	 * this provider.
	 * 
	 * @param context
	 *            The android context provided.
	 * @param publisher
	 *            The publisher used for updating state. Should be fully
	 *            functional after start.
	 * @param settings
	 *            Settings for a provider for a specific application.
	 * @throws ContextProviderException
	 *             If something goes wrong. This will prevent the provider from
	 *             being started, also notifying the user about the exception.
	 */
	@Override
	public void start(Context context, IProviderPublisher publisher, Bundle settings) throws ContextProviderException {
		// Save the provided publisher.
		this.publisher = publisher;

		// Both values fall back to an interval of 0 and FULL_MODE when settings is null or a key
		// is absent. The receiver treats 0 as "keep its own default".
		int battery_interval;
		String battery_mode;

		// Check if settings is not null and then get the battery interval and
		// mode. The value must be processed after returning true with
		// containsKey. If OPERATION_MODE is of type String, it's possible the
		// value is different that a valid operation mode.
		if (settings != null) {
			// Check if interval is an integer and mode is a string or both
			// doesn't exist. If any is not of their respectively type raise an
			// exception.
			if (!ValueChecks.isMissingOrOfType(settings, Integer.class, "MONITOR_INTERVAL")
					|| !ValueChecks.isMissingOrOfType(settings, String.class, "OPERATION_MODE")) {
				// A wrongly typed key aborts start before any receiver is created or registered.
				String error = "Settings has an invalid type";
				Log.e(logTag, error);
				throw new ContextProviderException(error);
			}

			// Get the monitor interval or assign 0
			battery_interval = settings.getInt("MONITOR_INTERVAL", 0);

			// Leave FULL_MODE is OPERATION_MODE is not set.
			battery_mode = "FULL_MODE";

			// Try to get the OPERATION_MODE. If exists update the variable.
			if (settings.containsKey("OPERATION_MODE")) {
				// Process string. Define the possible values.
				String[] possible_arguments = { "FULL_MODE", "MEDIUM_MODE", "ECONOMIZER_MODE" };

				// If the string is in the list update variable. Else raise
				// exception.
				if (ValueChecks.containsIgnoreCase(settings.getString("OPERATION_MODE"), possible_arguments))
					battery_mode = settings.getString("OPERATION_MODE").toUpperCase(Locale.ROOT);
				else {
					// Only the three listed modes are accepted, compared ignoring case. Any other
					// string aborts start, and nothing is registered.
					String error = "OPERATION_MODE has an invalid value";
					Log.e(logTag, error);
					throw new ContextProviderException(error);
				}
			}

		} else {
			battery_interval = 0;
			battery_mode = "FULL_MODE";
		}

		this.context = context;

		// An interval of 0 or less leaves the receiver's own 120000 ms default in place.
		this.receiver = new BatteryReceiver(this.publisher, battery_interval, battery_mode);

		IntentFilter batteryReceiverFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		IntentFilter disconnectedFilter = new IntentFilter(Intent.ACTION_POWER_DISCONNECTED);
		// One receiver instance is registered for both actions, so the single unregister in stop
		// removes both. ACTION_BATTERY_CHANGED is sticky, so the current battery state arrives
		// right after registration.
		this.context.registerReceiver(receiver, batteryReceiverFilter);
		this.context.registerReceiver(receiver, disconnectedFilter);
	}

	/**
	 * Stop updating the state of context item or data source represented by
	 * this provider.
	 */
	@Override
	public void stop() {
		// Call this only after a successful start, because context and receiver are set only
		// there.
		this.context.unregisterReceiver(this.receiver);
		this.receiver = null;
	}
}
