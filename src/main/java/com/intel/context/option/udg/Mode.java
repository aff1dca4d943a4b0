package com.intel.context.option.udg;

/**
 * User defined gesture modes.
 */
public enum Mode {
    ENROLL,
    MATCH
}
