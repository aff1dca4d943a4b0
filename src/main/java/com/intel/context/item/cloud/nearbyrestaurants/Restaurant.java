package com.intel.context.item.cloud.nearbyrestaurants;

import com.google.gson.annotations.SerializedName;

/**
 * A restaurant near the user, element of the NearbyRestaurants item. Two
 * restaurants are equal when name and address are equal.
 */
public class Restaurant {

    @SerializedName("name")
    private String mName;

    @SerializedName("address")
    private String mAddress;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Restaurant)) {
            return false;
        }
        Restaurant other = (Restaurant) o;
        return eq(mName, other.mName) && eq(mAddress, other.mAddress);
    }

    @Override
    public int hashCode() {
        return (mName == null ? 0 : mName.hashCode()) * 31 + (mAddress == null ? 0 : mAddress.hashCode());
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
