package com.intel.context.item.instantactivity;

/**
 * Instant activities, in the order of the sensor hub codes.
 */
public enum InstantActivityType {
    UNKNOWN,
    WALKING,
    RUNNING,
    JUMPING,
    SEDENTARY
}
