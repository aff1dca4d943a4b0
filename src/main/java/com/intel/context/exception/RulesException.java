package com.intel.context.exception;

/**
 * Exception for errors of the rules engine.
 */
public class RulesException extends Exception {

    public RulesException(String message) {
        super(message);
    }
}
