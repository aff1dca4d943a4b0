package com.intel.context.option.audio;

/**
 * Audio classification modes.
 */
public enum Mode {
    FAST,
    ON_CHANGE,
    EVERY_ONE_MINUTE
}
