package com.intel.context.provider.location.filter;

import android.location.Location;
import android.util.Log;

/**
 * Implements a basic position filter which improve the quality of the position
 * data published by the framework. The algorithm checks the accuracy and the
 * timestamp of the current position against the last selected one. If found
 * "suspicious", the latest retrieved position is just ignored.
 * 
 */
public class LocationFilter {
    /**
     * Last accepted location. While it is null, any location that is not all-zero is accepted. The
     * state is per instance, so one filter should serve a single stream.
     */
    private Location	lastLocation = null;

    public boolean accept(Location l) {
	Location prevLoc = lastLocation;
	boolean ok = true;

	String report = "Filtering: Checking ("+l.getLatitude()+", "+l.getLongitude() + " x " +l.getAccuracy()+")";

	// Exactly 0,0 with accuracy 0 is rejected.
	if (l.getLatitude() == 0 && l.getLongitude() == 0 && l.getAccuracy() == 0) {
	    // skip positions with null coordinates. although technically correct it must
	    // not be considered.
	    ok = false;

	} else if (prevLoc != null) {
	    // check for the validity of the last location retrieved
	    report += " * ("+prevLoc.getLatitude()+", "+prevLoc.getLongitude() + " x " +prevLoc.getAccuracy()+")"; 
	    report += " -> " + prevLoc.distanceTo(l); 

	    long diff = l.getTime() - prevLoc.getTime();
	    boolean muchNewer = false, newer = false, older = false;
	    
	    double distance = l.distanceTo(prevLoc);
	    // diff is in ms and distance in m, so the result is km/h. For example, 1000 m in 12000 ms
	    // gives 300 km/h.
	    double speed = 3600.0 * distance / (diff);
	    
	    // Rejection needs both conditions: faster than 300 km/h and accuracy worse than 50 m.
	    if (speed > 300.0 && l.getAccuracy() > 50.0) {
		ok = false;
		Log.w("LocationProvider","Filtering: Location rejected. Jumps "+distance+" mts in "+(diff/1000)+" secs.");
		
	    } else {
		older = (diff < 0);
		newer = (diff > 0);
		// A location newer by more than 5 minutes is accepted whatever its accuracy.
		muchNewer  = diff > 5 * 60 * 1000; // 5 minutes
		if (muchNewer) {
		    report += "Filtering: Location accepted. Is newer by "+(diff/1000)+" secs.";

		} else if (older) {
		    //if the current location is older, it is very likely invalid.
		    ok = false;
		    Log.w("LocationProvider","Filtering: Location rejected. Is older by "+(diff/1000)+" secs.");

		} else {
	    	    // new location is not recent enough
	    	    int laccdiff = (int) (l.getAccuracy() - prevLoc.getAccuracy()); 

	    	    // as soon as the accuracy is better the location is not dropped unless it's much older / accuracy much worse
	    	    if  (laccdiff < 0) {
	    		ok = true; 
	    	    } else if (newer &&  laccdiff <= 200) {
	    		ok = true;
	    	    } else {
	    		// Reached for an equal timestamp with no better accuracy, or when accuracy is
	    		// worse by more than 200 m.
	    		ok = false;
	    		Log.w("LocationProvider","Filtering: Location rejected. No more chances to qualify");
	    	    }				
		}
	    }
	}

	if (ok) {
	    // A copy is kept, so the caller's object can change without affecting the next comparison.
	    lastLocation = new Location(l);
	}		

	return ok;
    }
}
