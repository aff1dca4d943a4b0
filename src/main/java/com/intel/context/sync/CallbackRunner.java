package com.intel.context.sync;

import java.io.SyncFailedException;

/**
 * Encapsulates a callback dispatch.
 */
public final class CallbackRunner implements Runnable {

    private Object result;
    private ResultCallback callback;

    /**
     * Encapsulates a callback dispatch.
     * @param result          The result of the operation.
     * @param callback        Callback recipient.
     */
    public CallbackRunner(Object result, ResultCallback callback) {
        this.result = result;
        this.callback = callback;
    }

    /**
     * Only a SyncFailedException goes to onFailure. Any other object, including null or
     * another exception type, is passed to onResult.
     */
    @Override
    public void run() {
        // an exception means failure, anything else is the result
        if (result instanceof SyncFailedException) {
            this.callback.onFailure((SyncFailedException) result);
        } else {
            this.callback.onResult(result);
        }

    }

}
