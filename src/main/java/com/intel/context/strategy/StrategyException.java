package com.intel.context.strategy;

/**
 * Thrown when a sync strategy cannot be set or executed, or a page cannot be loaded.
 */
public class StrategyException extends RuntimeException {

    public StrategyException(String message) {
        super(message);
    }
}
