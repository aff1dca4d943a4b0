package com.intel.context.exception;

/**
 * Runtime exception for errors of the context APIs.
 */
public class ContextException extends RuntimeException {

    public ContextException(String message) {
        super(message);
    }

    public ContextException(Throwable throwable) {
        super(throwable);
    }

    public ContextException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
