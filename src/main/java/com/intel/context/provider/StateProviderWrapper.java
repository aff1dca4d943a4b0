/*
 * Tracks whether one provider has been started, so ContextProviderManager can refuse a second
 * start and skip stopping idle providers. The flag is set only after the provider's start returns,
 * and cleared only after stop succeeds.
 */
package com.intel.context.provider;

import android.content.Context;
import android.os.Bundle;

import com.intel.context.core.ProviderEnableException;
import com.intel.context.exception.ContextProviderException;

public final class StateProviderWrapper {
    private IStateProvider provider;
    private boolean        enabled;

    public StateProviderWrapper(IStateProvider provider) {
        this.provider = provider;
        this.enabled = false;
    }

    public final void start(Context context, ContextProviderManager contextProviderManager,
                            Bundle options) throws ProviderEnableException,
                                           ContextProviderException {
        if (enabled) {
            throw new ProviderEnableException("State Provider already enabled");
        }

        provider.start(context, contextProviderManager, options);
        enabled = true;
    }

    public final void stop() throws ContextProviderException {
        try {
            // Any exception becomes a ContextProviderException and leaves enabled true, so a later
            // stop calls the provider again.
            provider.stop();
            enabled = false;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContextProviderException("Error stopping provider");
        }
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

}
