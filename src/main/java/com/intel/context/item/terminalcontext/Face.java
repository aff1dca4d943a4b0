package com.intel.context.item.terminalcontext;

/**
 * Which side of the device faces up.
 */
public enum Face {
    FACE_UP,
    FACE_DOWN,
    FACE_UNKNOWN
}
