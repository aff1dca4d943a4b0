package com.intel.context.item;

import android.location.Location;

/**
 * The current location of the user, with its accuracy in metres.
 * Serialized by LocationCurrentHelper, not by Gson.
 */
public final class LocationCurrent extends Item {

    private Location mLocation;

    private double mAccuracy;

    public final void setLocation(Location location) {
        mLocation = location;
    }

    public final void setAccuracy(double accuracy) {
        mAccuracy = accuracy;
    }

    public final Location getLocation() {
        return mLocation;
    }

    public final double getAccuracy() {
        return mAccuracy;
    }

    /**
     * @see ContextType#LOCATION
     */
    @Override
    public final String getContextType() {
        return ContextType.LOCATION.getIdentifier();
    }
}
