package com.intel.context.exception;

/**
 * Exception raised when a context provider cannot be enabled, disabled or used.
 */
public class ContextProviderException extends Exception {

    public ContextProviderException(String message) {
        super(message);
    }
}
