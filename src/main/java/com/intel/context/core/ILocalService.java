package com.intel.context.core;

import android.os.Bundle;

import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.provider.ContextProviderManager;
import com.intel.context.statemanager.StateApi;

/**
 * Local Service Interfaces
 *
 */
public interface ILocalService {
    /**
     * Enables a provider
     * @param type
     * @param bundle
     * @throws com.intel.context.core.ProviderEnableException
     * @throws com.intel.context.exception.ContextProviderException
     */
    void enableProvider(final ContextType type, final Bundle bundle) throws ProviderEnableException, ContextProviderException;

    /**
     * Stops a provider
     * @param type
     */
    void disableProvider(final ContextType type) throws ContextProviderException;

    /**
     * Disable all providers
     */
    void disableProviders();

    /**
     * Check if there is any provider running
     * @return True if any provider is running already
     */
    boolean isProvidersRunning();

    /**
     * Check if a provider is running
     * @param type
     * @return True if provider is running already
     */
    boolean isProviderRunning(ContextType type);
    
    /**
     * Get State Manager
     * @return State Manager
     */
    public StateApi getStateManager();
    
    /**
     * Get Providers's Registry
     * @return Providers's Registry
     */
    public ContextProviderManager getProviderRegistry();
}
