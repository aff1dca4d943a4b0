package com.intel.context.option.udg;

/**
 * Index of a user defined gesture.
 */
public enum Index {
    FIRST,
    SECOND,
    NONE
}
