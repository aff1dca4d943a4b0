package com.intel.context.timer;

/**
 * Called when a {@link Timer} expires.
 */
public interface ExpiryCallback {
    void onExpired();
}
