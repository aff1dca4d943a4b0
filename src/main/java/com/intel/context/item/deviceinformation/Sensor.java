package com.intel.context.item.deviceinformation;

import com.google.gson.annotations.SerializedName;

/**
 * A sensor of the device: its type and name.
 */
public class Sensor {

    @SerializedName("type")
    private String mType;

    @SerializedName("name")
    private String mName;

    public Sensor(String type) {
        mType = type;
    }

    public final void setName(String name) {
        mName = name;
    }
}
