package com.intel.context.provider.location.strategy;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import com.intel.context.provider.location.exception.LocationException;
import com.intel.context.provider.location.filter.LocationFilterChain;
import com.intel.context.provider.location.listener.CustomizationOptions;
import com.intel.context.provider.location.listener.FilteredLocationListener;
import com.intel.context.provider.location.strategy.StrategyManager.StrategyType;

/**
 * NetworkStrategy is a simple implementation of a LocationStrategy. It
 * implements the basic calls to access to the network providers delegating the
 * whole start / stop / configuration logic.
 * 
 */
public final class NetworkStrategy implements LocationStrategy {
    /**
     * Context is kept because stop() fetches the location manager again.
     */
    private Context             context = null;
    private LocationListener    listener = null;

    public NetworkStrategy(Context context) {
	super();

	this.context = context;
    }

    @Override
    public void start(CustomizationOptions customization,
		      StrategyObserver observer,
		      LocationFilterChain filterChain) throws LocationException {

	// get a reference to the local location manager
	LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

	// register the corresponding listener to the local manager
	listener = new FilteredLocationListener(observer, filterChain);

	// define the standard customization options if not provided previously
	if (customization == null) {
	    // With no options, minTime 0 ms and minDistance 0 m request every update the network
	    // provider reports.
	    customization = new CustomizationOptions(null);
	}

	try {
	    // minTime is in ms and minDistance in metres. Permission, argument and other runtime
	    // failures all surface as LocationException, keeping only the message.
	    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
		    customization.getMinTime(),
		    customization.getMinDistance(),
		    listener);

	} catch (SecurityException e) {
	    Log.e("LocationProvider", "Network: start");
	    throw new LocationException(e.getMessage());
	} catch (IllegalArgumentException e) {
	    Log.e("LocationProvider", "Network: start");
	    throw new LocationException(e.getMessage());
	} catch (RuntimeException e) {
	    Log.e("LocationProvider", "Network: start");
	    throw new LocationException(e.getMessage());
	}
    }

    @Override
    public void stop() throws LocationException {
	// get a reference to the local location manager
	LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

	try {
	    // Relies on the listener set by start(). An IllegalArgumentException is rethrown as
	    // LocationException.
	    locationManager.removeUpdates(listener);
	} catch (IllegalArgumentException e) {
	    Log.e("LocationProvider", "Network: stop");
	    throw new LocationException(e.getMessage());
	}
    }

    @Override
    public StrategyType getType() {
	return StrategyType.STRATEGY_NETWORK;
    }
}
