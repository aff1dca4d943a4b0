package com.intel.context.provider.location.exception;

/**
 * LocationException is a generic exception thrown when any error occurs.
 * 
 */
public final class LocationException extends Exception {

    /**
     * Fixed value. Changing it breaks deserialization of instances serialized earlier.
     */
    private static final long serialVersionUID = 7737183449792879L;

    /**
     * Public constructor that does not provide any info about the error that
     * caused the exception.
     */
    public LocationException() {
    }
    
    /**
     * This constructor includes the <code>message</code> parameter to show
     * information about the error that caused the exception.
     * 
     * @param message
     */
    public LocationException(String message) {
	super(message);
    }
}
