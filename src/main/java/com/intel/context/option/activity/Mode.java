package com.intel.context.option.activity;

/**
 * Activity recognition modes.
 */
public enum Mode {
    FAST,
    NORMAL,
    POWER_SAVING
}
