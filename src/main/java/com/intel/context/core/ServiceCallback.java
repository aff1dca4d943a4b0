package com.intel.context.core;

import com.intel.context.error.ContextError;

/**
 * Result of binding the local service.
 */
public interface ServiceCallback {
    /**
     * The service is bound.
     *
     * @param service The bound service.
     */
    void onSuccess(ILocalService service);

    /**
     * The service could not be bound.
     *
     * @param error The error.
     */
    void onError(ContextError error);
}
