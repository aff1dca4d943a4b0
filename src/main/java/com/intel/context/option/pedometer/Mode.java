package com.intel.context.option.pedometer;

/**
 * Pedometer report modes.
 */
public enum Mode {
    EVERY_N_HUNDREDS,
    ON_CHANGE
}
