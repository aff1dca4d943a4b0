package com.intel.context.provider.location.listener;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse the customization object in order to provide a set of valid option to
 * the underlying strategy
 * 
 */

public final class CustomizationOptions {
    
    /**
     * Both values keep 0 when the key is missing, is not numeric, or the whole string fails to
     * parse.
     */
    private long minTime = 0;
    private float minDistance = 0;
    
    /**
     * Ctor
     * @param customization JSON string with the options. It may be <code>null</code>.
     */
    public CustomizationOptions(String customization) {
	super();
	
	// A null string leaves the defaults.
	if (customization == null) return;
	
	JSONObject json = null;
	try {
	    // The string must be a JSON object. On failure the constructor returns with both values at
	    // 0.
	    json = new JSONObject(customization);
	} catch (JSONException e) {
	    Log.e("LocationProvider", "CustomizationOptions failed");
	    return;
	} catch (NullPointerException e) {
	    Log.e("LocationProvider", "CustomizationOptions failed");
	    return;
	}

	// Each key is read on its own, so a bad or missing minTime does not prevent minDistance from
	// being set.
	try {
	    minTime = json.getLong("minTime");
	} catch (JSONException e) {
	}
	try {
	    // The double is narrowed to float.
	    minDistance = (float)json.getDouble("minDistance");
	} catch (JSONException e) {
	}
    }
    
    /**
     * Returns the minTime value. If not declared, the returned value is 0.
     */
    public long getMinTime() {
	return minTime;
    }
    
    /**
     * Returns the minDistance value. If not declared, the returned value is 0.
     */
    public float getMinDistance() {
	return minDistance;
    }
}
