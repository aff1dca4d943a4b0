package com.intel.context.rules.action;

import android.content.Context;

import com.intel.context.rules.action.wifi.WifiSwitcher;

/**
 * This class will have all the logic for two different options in Wifi action: - Enable/disable wifi - Connect to an
 * SSID
 */
public final class ChangeWifi implements IRuleAction {
	private boolean mEnabled;
	/**
	 * A null SSID means the action only switches Wi-Fi; the SSID constructor always sets it.
	 */
	private String mSsid;

	/**
	 * Constructor for enable/disable options
	 * 
	 * @param enabled
	 *            If enabled = true, wifi will be enabled. Otherwise it will be disabled
	 */
	public ChangeWifi(boolean enabled) {
		this.mEnabled = enabled;
	}

	/**
	 * Constructor for enable and connect to an SSID
	 * 
	 * @param ssid
	 *            SSID we want to connect to
	 */
	public ChangeWifi(String ssid) {
		// Connecting to an SSID always enables Wi-Fi first. A null or empty SSID is rejected.
		this(true);
		if (ssid == null || ssid.length() == 0) {
			throw new IllegalArgumentException("The ssid must be not null and length greater than 0");
		}
		this.mSsid = ssid;
	}

	@Override
	public final void execute(Context contexthub) {
		WifiSwitcher.WifiContext wifiContext = new WifiSwitcher.WifiContext(contexthub);
		// A new switcher is built on every execution, so each run starts from the current context.
		new WifiSwitcher(wifiContext, this.mEnabled, this.mSsid).apply();
	}
}
