package com.intel.context.error;

import com.intel.context.item.ContextType;

/**
 * An error reported by the sensing service or one of its providers.
 */
public class ContextError {

    private final String mMessage;
    private final ErrorCode mCode;
    private final ContextType mContextType;

    /**
     * Constructor for errors not tied to a context type.
     *
     * @param message Error message.
     * @param code Error code.
     */
    public ContextError(String message, ErrorCode code) {
        this(message, code, null);
    }

    /**
     * Constructor.
     *
     * @param message Error message.
     * @param code Error code.
     * @param contextType Context type the error belongs to.
     */
    public ContextError(String message, ErrorCode code, ContextType contextType) {
        mMessage = message;
        mCode = code;
        mContextType = contextType;
    }

    public final String getMessage() {
        return mMessage;
    }

    public final ErrorCode getCode() {
        return mCode;
    }

    public final ContextType getContextType() {
        return mContextType;
    }

    @Override
    public String toString() {
        return mCode + ": " + mMessage;
    }
}
