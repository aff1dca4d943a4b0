package com.intel.context.item.call;

/**
 * What a call item notifies: a ringing call or a missed one.
 */
public enum NotificationType {
    RINGING,
    MISSED
}
