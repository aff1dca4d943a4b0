package com.intel.context.cache;

import com.intel.context.item.Item;
import com.intel.context.statemanager.StateVectorListener;
import com.intel.context.strategy.SyncManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards items received from the state vector to the sync manager.
 */
public final class StateItemSynchronizer implements StateVectorListener {
    private final String tag = StateItemSynchronizer.class.getName();

    private SyncManager syncManager;

    public StateItemSynchronizer(SyncManager sync) {
        this.syncManager = sync;
    }

    /**
     * Every received item goes out alone in a fresh one-element list, so the sync manager is
     * called once per item.
     */
    @Override public final void updateState(final Item item) {
        // hand the new item over to the sync manager
        List<Item> itemsToSync = new ArrayList<>();
        itemsToSync.add(item);
        syncManager.synchronize(itemsToSync);
    }
}
