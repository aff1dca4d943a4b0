package com.intel.context.item.flick;

/**
 * Flick gestures, in the order of the sensor hub codes; NO_FLICK comes first.
 */
public enum FlickType {
    NO_FLICK,
    LEFT_FLICK,
    RIGHT_FLICK,
    UP_FLICK,
    DOWN_FLICK,
    LEFT_FLICK_TWICE,
    RIGHT_FLICK_TWICE,
    HORIZONTAL_FLICK,
    HORIZONTAL_TWICE,
    VERTICAL_FLICK,
    VERTICAL_TWICE
}
