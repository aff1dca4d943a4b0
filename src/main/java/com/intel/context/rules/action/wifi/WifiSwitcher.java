package com.intel.context.rules.action.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

/**
 * Switches Wi-Fi on or off and, when an SSID is given, connects to that configured network.
 */
public final class WifiSwitcher {
	private static final String TAG = WifiSwitcher.class.getSimpleName();

	private final WifiContext mContext;
	private final boolean mEnabled;
	private final String mSsid;

	/**
	 * @param context the Wi-Fi services to use
	 * @param enabled whether Wi-Fi is to be enabled
	 * @param ssid the network to connect to, or null to only switch Wi-Fi
	 */
	public WifiSwitcher(WifiContext context, boolean enabled, String ssid) {
		this.mContext = context;
		this.mEnabled = enabled;
		this.mSsid = ssid;
	}

	/**
	 * Applies the Wi-Fi state. A configured network named by the SSID is enabled and connected;
	 * an SSID that is not configured is only logged.
	 */
	@SuppressWarnings("deprecation")
	public void apply() {
		WifiManager wifiManager = mContext.getWifiManager();
		if (wifiManager.isWifiEnabled() != mEnabled) {
			wifiManager.setWifiEnabled(mEnabled);
			if (mEnabled && mSsid != null) {
				awaitWifiEnabled();
				return;
			}
		}
		if (!mEnabled || mSsid == null) {
			return;
		}
		List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
		if (networks != null) {
			// Configured SSIDs are stored in double quotes.
			String quoted = "\"" + mSsid + "\"";
			for (WifiConfiguration network : networks) {
				if (quoted.equals(network.SSID) || mSsid.equals(network.SSID)) {
					wifiManager.enableNetwork(network.networkId, true);
					wifiManager.reconnect();
					return;
				}
			}
		}
		Log.e(TAG, "The network " + mSsid + " is not configured");
	}

	private void awaitWifiEnabled() {
		final Context appContext = mContext.mContext.getApplicationContext();
		appContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				if (state == WifiManager.WIFI_STATE_ENABLED) {
					appContext.unregisterReceiver(this);
					apply();
				}
			}
		}, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
	}

	/**
	 * The Android services a switcher works with.
	 */
	public static final class WifiContext {
		private final Context mContext;

		public WifiContext(Context context) {
			this.mContext = context;
		}

		public WifiManager getWifiManager() {
			return (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		}
	}
}
