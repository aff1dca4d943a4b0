package com.intel.context.sync.strategy.cache;

import android.util.Log;

import com.intel.context.action.ActionException;
import com.intel.context.action.ResultListener;
import com.intel.context.item.Item;
import com.intel.context.strategy.CloudSyncManager;
import com.intel.context.strategy.storage.Storage;

import java.util.List;

/**
 * Marks stored items as pushed once the historical service took them; items that failed stay
 * unpushed and go with a later push.
 */
public final class SituationPushListener implements ResultListener {
    private List<Item> items;
    private Storage store;

    public SituationPushListener(List<Item> items, Storage store, CloudSyncManager manager) {
        this.items = items;
        this.store = store;
    }

    @Override
    public void onResult(Object result) {
        synchronized (store) {
            store.markPushed(items, false);
        }
    }

    @Override
    public void onFailure(ActionException e) {
        Log.e("Synchronization", "Push to Situation failed: " + e.getMessage());
    }
}
