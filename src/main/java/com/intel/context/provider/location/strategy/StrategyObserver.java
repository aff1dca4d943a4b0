package com.intel.context.provider.location.strategy;

import android.location.Location;

/**
 * Defines a simple interface to permit to a strategy publish new position
 * information to the framework. 
 *
 */
public interface StrategyObserver {
	/**
	 * Receives accepted locations. Listener-based strategies also send a placeholder with provider
	 * "disabled".
	 */
	void onLocation(Location l);
}
