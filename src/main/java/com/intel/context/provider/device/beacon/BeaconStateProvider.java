package com.intel.context.provider.device.beacon;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.b.a.a_2;
import com.b.a.b_2;
import com.b.a.c_2;
import com.b.a.d;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.Beacons;
import com.intel.context.item.beacons.BeaconInfo;
import com.intel.context.item.beacons.BeaconStatus;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.util.ValueChecks;

import java.util.ArrayList;
import java.util.List;

/**
 * State provider class for device Beacons.
 * 
 */
public class BeaconStateProvider implements IStateProvider {

	static final String logTag = "a";
	/**
	 * One static region shared by all instances is used both to start ranging and to stop it.
	 */
	static final c_2 allBeaconsRegion = new c_2("rid", null, null, null);

	private IProviderPublisher publisher = null;
	private Context context;

	/**
	 * These defaults are kept when settings omits a key.
	 */
	private int monitorInterval = 30000;
	private int scanInterval = 5000;

	b_2 beaconManager;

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
		// Save the provided publisher and context.
		this.publisher = publisher;
		this.context = context;

		if (settings != null) {

			// A wrongly typed interval aborts start before the manager is created or configured.
			if (!ValueChecks.isMissingOrOfType(settings, Integer.class, "MONITOR_INTERVAL")
					|| !ValueChecks.isMissingOrOfType(settings, Integer.class, "SCAN_INTERVAL")) {
				String error = "Intervals have invalid values";
				Log.e(logTag, error);
				throw new ContextProviderException("Interval settings have invalid types");
			}

			// Get the monitor interval or assign default
			this.monitorInterval = settings.getInt("MONITOR_INTERVAL", this.monitorInterval);
			// Get the scan interval or assign default
			this.scanInterval = settings.getInt("SCAN_INTERVAL", this.scanInterval);
		}

		// The manager is reused across start calls unless stop has cleared it.
		if (beaconManager == null)
			beaconManager = new b_2(this.context);

		final BeaconStateProvider provider = this;

		beaconManager.a(new b_2.e() {
			@Override
			public void onBeaconsDiscovered(c_2 region, List<a_2> beacons) {
				// The publisher is read at callback time, and results are dropped while it is
				// null. An empty discovery still publishes an empty Beacons item.
				if (provider.publisher != null) {
					List<BeaconInfo> beaconInfos = new ArrayList<BeaconInfo>();
					BeaconInfo tempInfo;
					BeaconStatus tempStatus;
					for (a_2 beacon : beacons) {
						d.a tempProximity = d.b(beacon);
						// Any proximity other than these three maps to UNKNOWN.
						if (tempProximity == d.a.FAR) {
							tempStatus = BeaconStatus.FAR;
						} else if (tempProximity == d.a.NEAR) {
							tempStatus = BeaconStatus.NEAR;
						} else if (tempProximity == d.a.IMMEDIATE) {
							tempStatus = BeaconStatus.IMMEDIATE;
						} else {
							tempStatus = BeaconStatus.UNKNOWN;
						}
						tempInfo = new BeaconInfo(beacon.c(), beacon.a().toUpperCase(), beacon.g(), tempStatus,
								d.a(beacon));

						beaconInfos.add(tempInfo);
					}

					Beacons state = new Beacons(beaconInfos);
					provider.publisher.updateState(state);
				}
			}
		});

		// These checks run after the discovery listener is attached but before any interval is
		// set. Throwing here means ranging is never started.
		if (!beaconManager.a()) {
			String error = "Device does not have Bluetooth device.";
			Log.e(logTag, error);
			throw new ContextProviderException(error);
		} else if (!beaconManager.b()) {
			Log.e(logTag, "Bluetooth reciever is not enabled.");
			throw new ContextProviderException("Bluetooth reciever should be enabled.");
		}

		beaconManager.a(monitorInterval, scanInterval);
		beaconManager.b(monitorInterval, scanInterval);

		// Ranging begins only once the service reports ready. A RemoteException there is only
		// logged; start has already returned normally.
		beaconManager.a(new b_2.f() {
			@Override
			public void onServiceReady() {
				try {
					beaconManager.a(allBeaconsRegion);
				} catch (RemoteException e) {
					Log.e(logTag, "Estimote Beacon manager could not start ranging.");
				}
			}
		});
	}

	/**
	 * Stop updating the state of context item or data source represented by
	 * this provider.
	 */
	@Override
	public void stop() {
		try {
			// Call this only after start, since beaconManager is null otherwise. If this call
			// throws, d() still runs. The manager is cleared either way, so the next start builds
			// a new one.
			try {
				beaconManager.b(allBeaconsRegion);
			} finally {
				beaconManager.d();
			}
		} catch (RemoteException e) {
			Log.e(logTag, "Estimote Beacon manager could not stop ranging.");
		}
		beaconManager = null;
	}

}
