package com.intel.context.timer;

/**
 * Thrown when a {@link Timer} is used in a wrong state.
 */
public class TimerException extends Exception {
    private static final long serialVersionUID = 1L;

    public TimerException(String message) {
        super(message);
    }
}
