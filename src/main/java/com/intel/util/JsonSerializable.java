package com.intel.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that can be filled from a JSON response of the cloud services.
 */
public interface JsonSerializable {

    /**
     * Fills this object from the given JSON.
     *
     * @param json source JSON
     * @throws JSONException if the JSON lacks a required key or holds a wrong type
     */
    void jsonToObject(JSONObject json) throws JSONException;
}
