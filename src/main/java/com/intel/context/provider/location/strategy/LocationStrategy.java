package com.intel.context.provider.location.strategy;

import com.intel.context.provider.location.exception.LocationException;
import com.intel.context.provider.location.filter.LocationFilterChain;
import com.intel.context.provider.location.listener.CustomizationOptions;

/**
 * LocationStrategy abstracts the definition of an accessor to the GPS / Network
 * providers to allow to implement different strategies or implementation to
 * access or simply listen online about position updates.
 */
public interface LocationStrategy {
    /**
     * Start the strategy commands in order to get new position advertisement.
     *
     * @param customization <code>CustomizationOptions</code> with extra
     * values. It may be <code>null</code>.
     * @param observer <code>StrategyObserver</code> listener where to send to
     * new coordinates. Must not be <code>null</code>.
     * @param filterChain Chain of <code>LocationFilter</code> objects used to
     * filter the new coordinated. It may be <code>null</code>.
     * @throws LocationException if the strategy cannot be started.
     */
    void start(CustomizationOptions customization,
    		   StrategyObserver observer,
    		   LocationFilterChain filterChain) throws LocationException;

    /**
     * Stop current strategy.
     *
     * @throws LocationException if any error while releasing resources occurs.
     */
    void stop() throws LocationException;

    /**
     * Return the type of the active strategy.
     *
     * @return the type of the active strategy.
     */
    StrategyManager.StrategyType getType();
}
