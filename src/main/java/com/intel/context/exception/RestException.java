package com.intel.context.exception;

/**
 * Runtime exception for a REST call answered with an error status.
 */
public class RestException extends RuntimeException {

    private final int mErrorCode;
    private final String mReasonPhrase;

    /**
     * Constructor.
     *
     * @param errorCode HTTP status code.
     * @param reasonPhrase Reason phrase or error text of the response.
     */
    public RestException(int errorCode, String reasonPhrase) {
        super("Rest Error: " + errorCode + " " + reasonPhrase);
        mErrorCode = errorCode;
        mReasonPhrase = reasonPhrase;
    }

    public final int getErrorCode() {
        return mErrorCode;
    }

    public final String getReasonPhrase() {
        return mReasonPhrase;
    }
}
