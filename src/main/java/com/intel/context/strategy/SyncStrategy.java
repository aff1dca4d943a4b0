package com.intel.context.strategy;

import com.intel.context.action.ResultListener;
import com.intel.context.item.ContextType;

/**
 * Cloud synchronization strategy of a context type.
 */
public interface SyncStrategy {

    /**
     * @return The type whose new items trigger this strategy, or null
     */
    ContextType getContextType();

    /**
     * @return Interval of the timed execution in seconds, 0 for none
     */
    long getIntervalSeconds();

    /**
     * @return True if the items are pushed to the context states service
     */
    boolean isHistoricalEnabled();

    /**
     * @return True if the items are pushed to the historical service
     */
    boolean isSensingEnabled();

    /**
     * @return True if the items are kept in the local storage
     */
    boolean isSyncEnabled();

    /**
     * Fetches the states of the type from the cloud.
     * @param contextType The type to fetch
     * @param resultListener Receives the fetched states
     */
    void execute(ContextType contextType, ResultListener resultListener);
}
