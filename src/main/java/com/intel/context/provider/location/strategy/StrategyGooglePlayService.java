/*
 * Delivers location fixes from the Google Play services LocationClient to a StrategyObserver,
 * dropping any fix the filter chain rejects. start stores the observer and filter chain, then
 * connects. Updates are only requested in onConnected, so fixes arrive only after the asynchronous
 * connection succeeds. stop removes the updates and disconnects; connection failure and
 * disconnection are only logged.
 */
package com.intel.context.provider.location.strategy;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.intel.context.provider.location.filter.LocationFilterChain;
import com.intel.context.provider.location.listener.CustomizationOptions;
import com.intel.context.provider.location.strategy.StrategyManager.StrategyType;

/**
 * Location strategy based on the Google Play services location client.
 */
public final class StrategyGooglePlayService implements GooglePlayServicesClient.ConnectionCallbacks,
                                                    GooglePlayServicesClient.OnConnectionFailedListener,
                                                    LocationListener,
                                                    LocationStrategy {

	private Context                		context = null;
	private StrategyObserver       		observer = null;
	private LocationFilterChain			filterChain = null;
	private LocationClient				client = null;
	private LocationRequest				request = null;

	public StrategyGooglePlayService(Context context) {		
		super();
		this.context = context;
		// The client is built once per instance with this object as both connection and failure
		// callback; every start and stop call reuses it.
		this.client = new LocationClient(this.context, this, this);
	}

	@Override
	public void start(CustomizationOptions customization,
					  StrategyObserver observer,
					  LocationFilterChain filterChain) {
		this.observer = observer;
		this.filterChain = filterChain;

		// deal with the customization object
		if (customization == null) {
			customization = new CustomizationOptions(null);
		}

		// connect returns before the connection exists; the update request is made later in
		// onConnected.
		this.client.connect();
	}

	@Override
	public void stop() {
		// Removes this listener's updates while the client is still connected, then disconnects.
		this.client.removeLocationUpdates(this);
		this.client.disconnect();
	}

	@Override
	public StrategyType getType() {
		return StrategyType.STRATEGY_GOOGLE_PLAY_SERVICE;
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		Log.e("LocationProvider", "GooglePlayService: onConnectionFailed");
	}

	@Override
	public void onConnected(Bundle arg0) {
		request = LocationRequest.create();
		request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY); // PRIORITY_LOW_POWER, PRIORITY_BALANCED_POWER_ACCURACY, PRIORITY_HIGH_ACCURACY
		// Values are milliseconds: updates are asked for about every 50 s, but may be delivered as
		// often as every 10 s.
		request.setInterval(50000);
		request.setFastestInterval(10000);
		client.requestLocationUpdates(request, this);
	}

	@Override
	public void onDisconnected() {
		Log.w("LocationProvider", "GooglePlayService: onDisconnected");
	}

	@Override
	public void onLocationChanged(Location location) {
		// With no filter chain every fix is forwarded; observer is already set here because
		// updates are only requested after start has run.
		if (null != filterChain && filterChain.isRejected(location)) {
			return;
		}

		observer.onLocation(location);
	}
}
