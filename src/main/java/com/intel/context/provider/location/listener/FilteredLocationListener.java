package com.intel.context.provider.location.listener;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.intel.context.provider.location.filter.LocationFilterChain;
import com.intel.context.provider.location.strategy.StrategyObserver;

import java.util.Date;

/**
 * FilteredLocationListener is just a helper class used to avoid code duplication,
 * it provides the same functionality of an android LocationListener which also
 * inject some filtering logic.<br>
 * 
 */
public final class FilteredLocationListener implements LocationListener {

	private StrategyObserver	observer = null;
	private LocationFilterChain filterChain = null;

	/**
	 * Constructor for FilteredLocationListener objects.
	 *
	 * @param observer It must not be <code>null</code>.
	 * @param filterChain It may be <code>null</code>.
	 */
	public FilteredLocationListener(StrategyObserver observer,
									LocationFilterChain filterChain) {
		super();

		// The observer is dereferenced on every callback, so it is checked once here. The filter
		// chain is optional.
		if (observer == null) {
			throw new IllegalArgumentException("IStrategyObserver object must not be null");
		}

		this.observer = observer;
		this.filterChain = filterChain;
	}

	/**
	 * Receive a new valid position.
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Null locations are dropped before filtering.
		if (location == null) return;

		// check the location only if the filter chain is present
		if (filterChain != null && filterChain.isRejected(location)) {
			return;
		}

		// accepted
		observer.onLocation(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Placeholder location with provider name "disabled", the current time and default 0,0
		// coordinates. It skips the filter chain, so observers must check the provider name.
		Location loc = new Location("disabled");
		loc.setTime(new Date().getTime());

		observer.onLocation(loc);
	}

	/**
	 * Enabling a provider and status changes are ignored.
	 */
	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
