package com.intel.context.sensing;

/**
 * A status change of the sensing service.
 */
public class SensingEvent {

    /**
     * Kinds of event.
     */
    public enum Code {
        SERVICE_STARTED,
        SERVICE_STOPPED
    }

    private final Code mCode;
    private final String mMessage;

    public SensingEvent(Code code, String message) {
        mCode = code;
        mMessage = message;
    }

    public final Code getCode() {
        return mCode;
    }

    public final String getMessage() {
        return mMessage;
    }
}
