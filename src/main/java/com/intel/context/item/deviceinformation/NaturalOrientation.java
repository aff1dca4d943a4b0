package com.intel.context.item.deviceinformation;

/**
 * Natural orientation of the display.
 */
public enum NaturalOrientation {
    PORTRAIT,
    LANDSCAPE
}
