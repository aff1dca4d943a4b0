/*
 * Converts LocationCurrent items to and from a JSON object holding latitude, longitude and
 * accuracy. Both directions reject items of other types and turn JSON errors into
 * IllegalArgumentException, and getHistoricalValue reuses the same JSON text.
 */
package com.intel.context.statemanager.itemhelpers;

import android.location.Location;

import com.intel.context.item.Item;
import com.intel.context.item.LocationCurrent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached by ItemHelper under the name "LocationCurrent" + "Helper": a location state is
 * written as {"latitude": .., "longitude": .., "accuracy": ..}.
 */
public final class LocationCurrentHelper extends BaseHelper {

    private LocationCurrentHelper() {
    }

    public static String toJson(final Item item) {
        if (!(item instanceof LocationCurrent)) {
            throw new IllegalArgumentException("Wrong type of item: "
                    + item.getClass().getSimpleName());
        }
        LocationCurrent current = (LocationCurrent) item;
        JSONObject jsonObj = new JSONObject();
        try {
            // With no location only accuracy is written, e.g. {"accuracy":5.0}, and fromJson then
            // leaves the item's location unchanged.
            if (current.getLocation() != null) {
                jsonObj.put("latitude", current.getLocation().getLatitude());
                jsonObj.put("longitude", current.getLocation().getLongitude());
            }
            jsonObj.put("accuracy", current.getAccuracy());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        return jsonObj.toString();
    }

    public static void fromJson(final Item item, final String json) {
        if (!(item instanceof LocationCurrent)) {
            throw new IllegalArgumentException("Wrong type of item: "
                    + item.getClass().getSimpleName());
        }
        LocationCurrent current = (LocationCurrent) item;
        try {
            JSONObject jsonObj = new JSONObject(json);
            // Latitude alone decides whether a location is built; if longitude is then absent,
            // getDouble throws and the call fails with IllegalArgumentException.
            if (jsonObj.has("latitude")) {
                Location location = new Location("");
                location.setLatitude(jsonObj.getDouble("latitude"));
                location.setLongitude(jsonObj.getDouble("longitude"));
                current.setLocation(location);
            }
            // A missing accuracy sets 0 rather than keeping the item's previous value.
            current.setAccuracy(jsonObj.optDouble("accuracy", 0));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public static String getHistoricalValue(final Item item) {
        return toJson(item);
    }
}
