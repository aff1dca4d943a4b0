package com.intel.context.sync;

import java.io.SyncFailedException;

/**
 * Receives the outcome of a sync task.
 */
public interface ResultCallback {

    /**
     * @param result The result of the task
     */
    void onResult(Object result);

    /**
     * @param e The failure of the task
     */
    void onFailure(SyncFailedException e);
}
