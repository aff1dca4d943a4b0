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
 * GpsStrategy is a simple implementation of a LocationStrategy. It
 * implements the basic calls to access to the GPS providers delegating the
 * whole start / stop / configuration logic.
 * 
 */
public final class GpsStrategy implements LocationStrategy {
    /**
     * Needed again in stop() to reach the location manager.
     */
    private Context             context = null;
    private LocationListener    listener = null;

    public GpsStrategy(Context context) {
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
	    // Defaults give minTime 0 ms and minDistance 0 m, meaning updates as often as the GPS
	    // provider reports them.
	    customization = new CustomizationOptions(null);
	}

	try {
	    // minTime is in ms and minDistance in metres. A missing permission or any runtime failure
	    // is rethrown as LocationException with the original message.
	    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
		    customization.getMinTime(),
		    customization.getMinDistance(),
		    listener);

	} catch (SecurityException e) {
	    Log.e("LocationProvider", "GPS: start");
	    throw new LocationException(e.getMessage());
	} catch (IllegalArgumentException e) {
	    Log.e("LocationProvider", "GPS: start");
	    throw new LocationException(e.getMessage());
	} catch (RuntimeException e) {
	    Log.e("LocationProvider", "GPS: start");
	    throw new LocationException(e.getMessage());
	}
    }

    @Override
    public void stop() throws LocationException {
	// get a reference to the local location manager
	LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

	try {
	    // Removes the listener created by start(), so stop() must come after start(). An
	    // IllegalArgumentException becomes a LocationException.
	    locationManager.removeUpdates(listener);
	} catch (IllegalArgumentException e) {
	    Log.e("LocationProvider", "GPS: stop");
	    throw new LocationException(e.getMessage());
	}
    }

    @Override
    public StrategyType getType() {
	return StrategyType.STRATEGY_GPS;
    }
}
