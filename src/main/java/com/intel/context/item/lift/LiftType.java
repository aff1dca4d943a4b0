package com.intel.context.item.lift;

/**
 * Lift gestures, on the look and the vertical axis.
 */
public enum LiftType {
    NONE,
    LOOK,
    VERTICAL,
    NON_VERTICAL
}
