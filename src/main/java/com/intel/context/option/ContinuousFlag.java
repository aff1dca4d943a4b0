package com.intel.context.option;

/**
 * Whether the sensor hub keeps sensing while the device sleeps.
 */
public enum ContinuousFlag {
    PAUSE_ON_SLEEP,
    NOPAUSE_ON_SLEEP
}
