package com.intel.context.sensing;

import com.intel.context.error.ContextError;

/**
 * Listener for status changes of the sensing service.
 */
public interface SensingStatusListener {

    void onEvent(SensingEvent event);

    void onFail(ContextError error);
}
