package com.intel.context.strategy;

import com.intel.context.item.Item;

import java.util.List;

/**
 * Synchronizes the items of the device with the cloud services.
 */
public interface SyncManager {

    /**
     * Pushes the unsynced historical items to the cloud.
     */
    void onSyncRequested();

    /**
     * Sends the pending state items to the cloud.
     */
    void flushPendingItems();

    /**
     * Keeps state items that could not be sent, for the next flush.
     * @param items The items
     */
    void cachePendingItems(List<Item> items);

    /**
     * Executes the strategies triggered by the types of the given items.
     * @param items The new items
     */
    void triggerSyncStrategies(List<Item> items);

    /**
     * Stores or caches new items according to their strategies and pushes them if possible.
     * @param items The new items
     */
    void onNewItemsAvailable(List<Item> items);

    /**
     * Handles new items of the state vector: stores or caches them and runs the strategies they
     * trigger.
     * @param items The new items
     */
    void synchronize(List<Item> items);
}
