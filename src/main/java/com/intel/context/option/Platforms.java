package com.intel.context.option;

/**
 * Sensing platforms a provider can run on.
 */
public enum Platforms {
    NATIVE,
    PSH,
    ISH
}
