/*
 * Item carrying the three integer deltas of one pan, zoom and tilt reading. They are fixed at
 * construction and serialized under "deltX", "deltY" and "deltZ".
 */
package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

/**
 * Pan, zoom and tilt deltas of the device.
 */
public final class PanZoomTiltItem extends Item {

    @SerializedName("deltX")
    private int mDeltX;

    @SerializedName("deltY")
    private int mDeltY;

    @SerializedName("deltZ")
    private int mDeltZ;

    /**
     * Arguments map in order to X, Y and Z, and swapped ints still compile.
     */
    public PanZoomTiltItem(int deltX, int deltY, int deltZ) {
        mDeltX = deltX;
        mDeltY = deltY;
        mDeltZ = deltZ;
    }

    /**
     * @see ContextType#PANZOOMTILT
     */
    @Override
    public final String getContextType() {
        return ContextType.PANZOOMTILT.getIdentifier();
    }
}
