package com.intel.context.provider;

import android.content.Context;
import android.os.Bundle;

import com.intel.context.exception.ContextProviderException;

/**
 * A state provider: publishes the items of one context type through an
 * {@link IProviderPublisher} between start and stop.
 */
public interface IStateProvider {
    /**
     * Start updating the state of the context type represented by this provider.
     *
     * @param context The android context.
     * @param publisher The publisher used for updating state.
     * @param settings Settings for the provider, may be null.
     * @throws ContextProviderException If the provider can not be started.
     */
    void start(Context context, IProviderPublisher publisher, Bundle settings)
            throws ContextProviderException;

    /**
     * Stop updating the state of the context type represented by this provider.
     */
    void stop();
}
