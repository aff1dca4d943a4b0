/*
 * Adapts a DeviceDelegate to the IStateProvider lifecycle. start keeps the publisher and builds
 * the delegate from it and the context, turning any construction failure into a
 * ContextProviderException that carries neither the cause nor its message. stop shuts the delegate
 * down and drops it, so it expects a prior successful start.
 */
package com.intel.context.provider.device.delegated.provider;

import android.content.Context;
import android.os.Bundle;

import com.intel.context.exception.ContextProviderException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.device.delegated.provider.delegate.DeviceDelegate;

/**
 * Device provider whose work is done by a {@link DeviceDelegate} created on start.
 */
public final class DelegatingProvider implements IStateProvider {
    private DeviceDelegate delegate;
    private IProviderPublisher publisher = null;

    @Override
    public void start(final Context context, final IProviderPublisher publisher, final Bundle options)
            throws ContextProviderException {
        this.publisher = publisher;
        try {
            delegate = new DeviceDelegate(this.publisher, context);
        } catch (Exception e) {
            throw new ContextProviderException("Error enabling provider.");
        }
    }

    @Override
    public void stop() {
        delegate.stop();
        delegate = null;
    }
}
