package com.intel.context.item.cloud.traffic;

import com.google.gson.annotations.SerializedName;

/**
 * A traffic incident, element of the Traffic item. Two incidents are equal
 * when type and description are equal.
 */
public class Incident {

    @SerializedName("type")
    private String mType;

    @SerializedName("description")
    private String mDescription;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Incident)) {
            return false;
        }
        Incident other = (Incident) o;
        return eq(mType, other.mType) && eq(mDescription, other.mDescription);
    }

    @Override
    public int hashCode() {
        return (mType == null ? 0 : mType.hashCode()) * 31 + (mDescription == null ? 0 : mDescription.hashCode());
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
