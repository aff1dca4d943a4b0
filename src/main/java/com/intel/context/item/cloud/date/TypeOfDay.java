package com.intel.context.item.cloud.date;

import com.google.gson.annotations.SerializedName;

/**
 * Type of a day in the prevailing holiday region, e.g. "workday" or "holiday".
 */
public class TypeOfDay {

    @SerializedName("type")
    private String mType;

    public final String getType() {
        return mType;
    }
}
