package com.intel.context.service;

/**
 * Error raised by the Context Framework or by a Context Source. It travels between both sides
 * inside a {@link CFExceptionContainer}, serialized into the binder {@link android.os.Parcel}.
 */
public class CFException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Side where the error was raised.
     */
    public enum Source {
        CFERROR_SRC_FRAMEWORK
    }

    /**
     * Severity of the error.
     */
    public enum ErrorCode {
        CFERROR_FATAL_ERROR
    }

    private Source source;
    private ErrorCode errorCode;

    public CFException() {
        super();
    }

    public CFException(String message, Source source, ErrorCode errorCode) {
        super(message);
        this.source = source;
        this.errorCode = errorCode;
    }
}
