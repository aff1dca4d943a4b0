package com.intel.context.item.terminalcontext;

/**
 * Orientation of the device.
 */
public enum Orientation {
    PORTRAIT_UP,
    LANDSCAPE_UP,
    PORTRAIT_DOWN,
    LANDSCAPE_DOWN,
    ORIENTATION_UNKNOWN
}
