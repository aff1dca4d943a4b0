package com.intel.context.item.tapping;

/**
 * Tapping gestures; NONE comes first.
 */
public enum TappingType {
    NONE,
    SINGLE_TAP,
    DOUBLE_TAP
}
