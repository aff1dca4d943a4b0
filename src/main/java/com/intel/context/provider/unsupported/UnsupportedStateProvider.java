package com.intel.context.provider.unsupported;

import android.content.Context;
import android.os.Bundle;

import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.LocationCurrent;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.location.area.ClassifierListener;

/**
 * This is a dummy provider intended to use as default provider in case some unsupported provider is found in the
 * provider descriptors.
 */
public final class UnsupportedStateProvider implements IStateProvider, ClassifierListener
{
    /**
     * This method is intended to enable any necessary resources for the provider.
     * In this implementation it does nothing but always throw an exception.
     *
     * @param context
     *            The Android context.
     * @param publiser
     *            The publisher to return the states.
     * @param options
     *            Any option needed by the provider.
     * @throws ContextProviderException
     *             Always thrown, since the provider is not supported.
     */
    @Override
    public final void start(final Context context, final IProviderPublisher publiser, final Bundle options)
            throws ContextProviderException
    {
        // Every descriptor that maps to this provider therefore fails to enable and never
        // publishes a state. stop() and onActivity() do nothing, so they can be called even though
        // start() never succeeded.
        throw new ContextProviderException("Error enabling provider, Provider not supported");
    }

    /**
     * This method is intended to disable any resources that is being used, and clean up any other operations from the
     * above method.
     */
    @Override
    public final void stop()
    {
        // Does nothing.
    }

    /**
     * Receives a new location state; ignored by this provider.
     *
     * @param result
     *            The new {@link LocationCurrent} state.
     */
    @Override
    public final void onActivity(final LocationCurrent result)
    {
        // Does nothing.
    }
}
