package com.intel.context.item.eartouch;

/**
 * Ear touch gestures; NONE comes first.
 */
public enum EarTouchType {
    NONE,
    EAR_TOUCH,
    EAR_TOUCH_BACK
}
