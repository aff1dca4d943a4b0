package com.intel.context.exception;

/**
 * Exception raised when a page outside the available range is requested.
 */
public class InvalidRangeParameter extends Exception {

    public InvalidRangeParameter(String message) {
        super(message);
    }

    public InvalidRangeParameter(String message, Throwable throwable) {
        super(message, throwable);
    }
}
