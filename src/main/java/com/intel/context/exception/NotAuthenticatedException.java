package com.intel.context.exception;

/**
 * Exception to send authentication errors.
 */
public class NotAuthenticatedException extends Exception {

    /**
     * Default constructor.
     */
    public NotAuthenticatedException() {
        super();
    }

    /**
     * Constructor.
     * @param throwable Cause of the exception.
     */
    public NotAuthenticatedException(Throwable throwable) {
        super(throwable);
    }

    /**
     * The message is the same whichever constructor is used. A cause's message is only reachable
     * through getCause().
     */
    @Override
    public String getMessage() {
        return "Tokens not available. You need to invoke the auth login method previously.";
    }
}
