package com.intel.context.sensing;

import com.intel.context.error.ContextError;

/**
 * Called when the start of the sensing service ends.
 */
public interface InitCallback {

    void onSuccess();

    void onError(ContextError error);
}
