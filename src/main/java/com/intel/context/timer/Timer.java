package com.intel.context.timer;

/**
 * A timer that calls an {@link ExpiryCallback} when it expires. Intervals are in seconds.
 */
public interface Timer {
    void start(long interval, ExpiryCallback listener) throws TimerException;

    void startRepeating(long interval, ExpiryCallback listener) throws TimerException;

    void cancel() throws TimerException;
}
