package com.intel.context.item.cloud.weather;

import com.google.gson.annotations.SerializedName;

/**
 * A weather measure with its unit, e.g. 21.5 "C".
 */
public class WeatherUnit {

    @SerializedName("value")
    private double mValue;

    @SerializedName("unit")
    private String mUnit;
}
