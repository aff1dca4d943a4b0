package com.intel.context.core;

/**
 * Thrown when a provider can not be enabled.
 */
public class ProviderEnableException extends Exception {
    private static final long serialVersionUID = 1L;

    public ProviderEnableException(String message) {
        super(message);
    }
}
