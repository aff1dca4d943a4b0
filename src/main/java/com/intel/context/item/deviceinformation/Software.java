package com.intel.context.item.deviceinformation;

import com.google.gson.annotations.SerializedName;

/**
 * Operating system of the device and its version.
 */
public class Software {

    @SerializedName("name")
    private String mName;

    @SerializedName("osVersion")
    private String mOsVersion;

    public Software(String name, String osVersion) {
        mName = name;
        mOsVersion = osVersion;
    }
}
