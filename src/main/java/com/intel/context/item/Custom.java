package com.intel.context.item;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item of a custom context type, identified by its URN, whose value is a
 * free JSON object.
 * <p>
 * The value is kept as a Gson tree, so that serializing the item with Gson
 * gives the same "customValue" object that CustomHelper writes.
 */
public class Custom extends Item {

    private final String mContextType;

    @SerializedName("customValue")
    private JsonObject mCustomValue;

    /**
     * Constructor.
     *
     * @param urn identifier of the custom context type.
     */
    public Custom(String urn) {
        mContextType = urn;
    }

    @Override
    public final String getContextType() {
        return mContextType;
    }

    /**
     * @return a copy of the custom value, or null if none was set.
     */
    public final JSONObject getCustomValue() {
        if (mCustomValue == null) {
            return null;
        }
        try {
            return new JSONObject(mCustomValue.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public final void setCustomValue(JSONObject customValue) {
        mCustomValue = customValue == null ? null
                : JsonParser.parseString(customValue.toString()).getAsJsonObject();
    }
}
