/*
 * Keeps a batch of items and the sync manager that sent them. A success needs no action. A failure
 * logs the error and hands the same items back to the manager's pending cache, so they can be sent
 * again.
 */
package com.intel.context.sync.strategy.cache;

import android.util.Log;

import com.intel.context.action.ActionException;
import com.intel.context.action.ResultListener;
import com.intel.context.item.Item;
import com.intel.context.strategy.CloudSyncManager;

import java.util.List;

/**
 * Puts pending state items back into the sync manager's cache when sending them failed.
 */
public final class SensingFlushListener implements ResultListener {
    private List<Item> items;
    private CloudSyncManager manager;

    public SensingFlushListener(List<Item> items, CloudSyncManager manager) {
        this.items = items;
        this.manager = manager;
    }

    @Override
    public void onResult(Object result) {
    }

    @Override
    public void onFailure(ActionException e) {
        Log.e("Synchronization", "Flush to Sensing failed: " + e.getMessage());
        manager.cachePendingItems(items);
    }
}
