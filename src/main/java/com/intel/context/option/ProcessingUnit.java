package com.intel.context.option;

/**
 * Unit that runs a sensing algorithm; the lower-case name is sent as "procUnit".
 */
public enum ProcessingUnit {
    DEFAULT,
    HOST
}
