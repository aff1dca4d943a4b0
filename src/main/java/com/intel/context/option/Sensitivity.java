package com.intel.context.option;

/**
 * Sensitivity of a gesture detector.
 */
public enum Sensitivity {
    LOW,
    MIDDLE,
    HIGH
}
