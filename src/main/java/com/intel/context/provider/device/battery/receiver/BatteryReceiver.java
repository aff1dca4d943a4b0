/*
 * Turns battery broadcasts into published Battery items. A power-disconnect broadcast only stores
 * its time in shared preferences. Any other broadcast is handled at most once per interval: it
 * builds a Battery with level, status, plug state, temperature, minutes on battery and an
 * estimated remaining life, then publishes it if the mode allows and the state differs from the
 * last one published. The reference level, timestamp and estimate are kept in preferences, while
 * the last hash, plug state and update time are kept on the instance.
 */
package com.intel.context.provider.device.battery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.BatteryManager;

import com.intel.context.item.Battery;
import com.intel.context.item.battery.BatteryStatus;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.statemanager.itemhelpers.ItemHelper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public final class BatteryReceiver extends BroadcastReceiver {

	private SharedPreferences sp;
	private Editor editor;

	private String mode = "FULL_MODE";
	/**
	 * Defaults to two minutes and is replaced only by a positive constructor argument.
	 */
	private int intervalMillis = 120000;
	private long lastUpdateTime;

	private IProviderPublisher publisher = null;

	/**
	 * Starts at 0, so the first state is published unless its state value hashes to 0.
	 */
	private int lastHash = 0;
	/**
	 * Plug state from the previous handled broadcast; it starts false, so a first broadcast
	 * showing the device plugged counts as a plug change.
	 */
	private boolean pluggedState = false;

	public BatteryReceiver(IProviderPublisher publisher, int interval, String op_mode) {
		this.publisher = publisher;
		if (interval > 0)
			this.intervalMillis = interval;
		if (op_mode != null && !op_mode.isEmpty())
			this.mode = op_mode;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();

		// Shared preferences initialization
		sp = context.getSharedPreferences("BatteryHarvesterPreferences", Context.MODE_PRIVATE);
		editor = sp.edit();

		// This returns before the interval check, so a disconnect is never throttled; the stored
		// time is later used to work out time on battery.
		if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
			editor.putLong("lastConnected", Calendar.getInstance().getTimeInMillis());
			editor.commit();
			return;
		}

		// lastUpdateTime starts at 0, so the first broadcast always passes this check.
		if ((Calendar.getInstance().getTimeInMillis() - this.lastUpdateTime) <= this.intervalMillis)
			return;

		// levelSaved defaults to 0, so on a first run the difference equals the current percent.
		int levelDifference = (int)Math.abs(sp.getLong("levelSaved", 0) - getLevelPercent(intent));
		boolean tmpPlugged = isPlugged(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
		boolean plugChanged = false;
		if (this.pluggedState != tmpPlugged) {
			plugChanged = true; // Indicates that plug state has changed and we
								// should update
		}
		this.pluggedState = tmpPlugged;

		// Publish in FULL_MODE always; in MEDIUM_MODE and ECONOMIZER_MODE only
		// on a plug change or a large enough level change; never in any other mode
		boolean checkLevel = true;
		// For example, in MEDIUM_MODE with no plug change, a difference of 2 sets false and 3
		// keeps true; any unrecognised mode makes all three clauses true. A false value only
		// blocks publishing, since the estimate and preferences below are still updated.
		if (!mode.equals("FULL_MODE")
				&& (!mode.equals("MEDIUM_MODE") || (!plugChanged && levelDifference < 3))
				&& (!mode.equals("ECONOMIZER_MODE") || (!plugChanged && levelDifference < 5)))
			checkLevel = false;

		// Retrieve the battery info
		int battlevel = getLevelPercent(intent);
		boolean battpresent = intent.getExtras().getBoolean(BatteryManager.EXTRA_PRESENT);
		String battstatusStr = "UNKNOWN";
		switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0)) {
		case BatteryManager.BATTERY_STATUS_CHARGING:
			battstatusStr = "CHARGING";
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			battstatusStr = "DISCHARGING";
			break;
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			battstatusStr = "NOT_CHARGING";
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			battstatusStr = "FULL";
			break;
		case BatteryManager.BATTERY_STATUS_UNKNOWN:
			break;
		}
		// Each label names a BatteryStatus constant; status codes not listed keep UNKNOWN.
		BatteryStatus battstatus = BatteryStatus.valueOf(battstatusStr);
		boolean battplugged = isPlugged(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
		Battery battery = new Battery(battlevel, battpresent, battstatus, battplugged);

		int battTemp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
		// The extra is in tenths of a degree and integer division truncates it, so 287 becomes 28.
		battTemp /= 10;
		battery.setTemperature(battTemp);
		long timeOnBattery = 0;
		// While charging, the stored disconnect time is cleared, so time on battery stays 0 until
		// the next disconnect.
		boolean isCharging = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING;
		if (isCharging && this.sp.getLong("lastConnected", 0) > 0){
			editor.putLong("lastConnected", 0);
			editor.commit();
		} else if (this.sp.getLong("lastConnected", 0) > 0)
			timeOnBattery = Calendar.getInstance().getTimeInMillis() - this.sp.getLong("lastConnected", 0);

		// Milliseconds are converted to whole minutes, so 5400000 ms gives 5400 s and then 90 min.
		battery.setTimeOnBattery(TimeUnit.MILLISECONDS.toSeconds(timeOnBattery) / 60);

		final int ASSUMED_MINUTES_PER_PERCENT = 6;
		long level = getLevelPercent(intent);
		// Fallback of six minutes per percent, so 50% gives 300 min; this is also the default when
		// no estimate is stored.
		long assumedBatteryLifeInMinutes = ASSUMED_MINUTES_PER_PERCENT * level;

		long currentTimestamp = Calendar.getInstance().getTimeInMillis();

		long levelSavedTimestamp = this.sp.getLong("levelSavedTimestamp", 0);
		long levelSaved = this.sp.getLong("levelSaved", 0);
		long remainingBatteryLifeSaved = this.sp.getLong("remainingBatteryLifeSaved", assumedBatteryLifeInMinutes);
		// A positive value means the level dropped. When the drop is 2 points or less, the stored
		// estimate is scaled instead: 300 min stored at 50% with 60% now gives 360.
		long levelDiff = (levelSaved - level);

		// Used for a drop of more than 2 points since the reference. Example: 80 stored, 70 now,
		// 3600000 ms elapsed gives 360000 ms per percent. Times 70 that is 420 min, which is
		// averaged with the stored estimate.
		if (levelDiff > 2) {
			long timeDiff = currentTimestamp - levelSavedTimestamp;
			long estimatedMillisPerPercent = timeDiff / levelDiff;
			long elapsedMillisOnThisLevel = estimatedMillisPerPercent * level;
			assumedBatteryLifeInMinutes = (remainingBatteryLifeSaved
					+ TimeUnit.MILLISECONDS.toSeconds(elapsedMillisOnThisLevel) / 60) / 2;
		} else if (levelSaved > 0)
			assumedBatteryLifeInMinutes = remainingBatteryLifeSaved * level / levelSaved;

		// A drop of 1 or 2 points keeps the old reference, so a later drop is measured over a
		// longer span. A rise, no change or a larger drop resets the reference.
		if ((levelDiff >= 1) && (levelDiff <= 2)) {
			// Don't change remaining battery life, don't save timestamp,
			// don't save battery level.
		} else {
			// Otherwise store the current level, timestamp and estimate as the
			// new reference values.
			editor.putLong("levelSavedTimestamp", currentTimestamp);
			editor.putLong("levelSaved", level);
			editor.putLong("remainingBatteryLifeSaved", assumedBatteryLifeInMinutes);
			editor.commit();
		}

		battery.setRemainingBatteryLife(assumedBatteryLifeInMinutes);

		// Comparing hashes skips publishing a state identical to the last one published.
		int currentHash = ItemHelper.getStateValue(battery).hashCode();

		// Update the context with the battery state when needed
		if ((this.publisher != null) && (lastHash != currentHash) && (checkLevel)) {
			this.publisher.updateState(battery);
			lastHash = currentHash;
		}

		/* Remember the last update to avoid multiple sends */
		this.lastUpdateTime = Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * Only AC and USB count as plugged; any other code, including 0, gives false.
	 */
	private static boolean isPlugged(int plugged) {
		boolean plugged_bln = false;
		switch (plugged) {
		case BatteryManager.BATTERY_PLUGGED_AC:
		case BatteryManager.BATTERY_PLUGGED_USB:
			plugged_bln = true;
		}
		return plugged_bln;
	}

	/**
	 * Scales the level to a percent with integer division, so 45 on a scale of 50 gives 90; a
	 * missing or zero scale gives 0.
	 */
	private static int getLevelPercent(Intent batteryIntent) {
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
		int percent = 0;
		if (scale > 0)
			percent = level * 100 / scale;
		return percent;
	}
}
