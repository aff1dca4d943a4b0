package com.intel.context.option.audio;

/**
 * Classification interval for each audio {@link Mode}, declared in the order
 * of the mode codes sent by {@link AudioOptionBuilder}: FAST (0), ON_CHANGE (1),
 * EVERY_ONE_MINUTE (2).
 */
public enum IntervalAllPlat {
    FAST(20),
    ON_CHANGE(20),
    EVERY_ONE_MINUTE(60);

    /** Interval in seconds. */
    private final int timeInterval;

    IntervalAllPlat(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    public int getTimeInterval() {
        return timeInterval;
    }
}
