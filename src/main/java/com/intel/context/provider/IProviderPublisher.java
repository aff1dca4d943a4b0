package com.intel.context.provider;

import com.intel.context.error.ContextError;
import com.intel.context.item.Item;

/**
 * Receives what a state provider publishes.
 */
public interface IProviderPublisher {
    /**
     * Publishes a new item.
     *
     * @param item The new state.
     */
    void updateState(Item item);

    /**
     * Reports a provider error.
     *
     * @param error The error.
     */
    void onError(ContextError error);
}
