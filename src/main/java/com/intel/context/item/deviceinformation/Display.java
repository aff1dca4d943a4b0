/*
 * Describes the display with values that are all set by the constructor. The class has no setters,
 * so an instance keeps these values for its lifetime. Gson writes each one under the key on its
 * field.
 */
package com.intel.context.item.deviceinformation;

import com.google.gson.annotations.SerializedName;

/**
 * The display: natural orientation, resolution in pixels, density in dpi and diagonal in inches.
 */
public class Display {

    @SerializedName("naturalOrientation")
    private NaturalOrientation mNaturalOrientation;

    @SerializedName("verticalResolution")
    private int mVerticalResolution;

    @SerializedName("pixelDensity")
    private int mPixelDensity;

    @SerializedName("screenSize")
    private float mScreenSize;

    @SerializedName("horizontalResolution")
    private int mHorizontalResolution;

    /**
     * Mind the order: vertical resolution comes before density and screen size, and horizontal
     * resolution comes last. Swapping the two int resolutions still compiles.
     */
    public Display(NaturalOrientation naturalOrientation, int verticalResolution, int pixelDensity, float screenSize, int horizontalResolution) {
        mNaturalOrientation = naturalOrientation;
        mVerticalResolution = verticalResolution;
        mPixelDensity = pixelDensity;
        mScreenSize = screenSize;
        mHorizontalResolution = horizontalResolution;
    }
}
