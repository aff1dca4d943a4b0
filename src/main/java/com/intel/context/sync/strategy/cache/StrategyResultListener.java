/*
 * Takes a fetched result and, when it is a list, runs a state-update action through the executor
 * given at construction for each element that is an Item. Errors are only logged.
 */
package com.intel.context.sync.strategy.cache;

import android.util.Log;

import com.intel.context.action.ActionCategory;
import com.intel.context.action.ActionException;
import com.intel.context.action.ActionExecutor;
import com.intel.context.action.ResultListener;
import com.intel.context.item.Item;

import java.util.List;

/**
 * Receives the states a sync strategy fetched from the cloud and hands each one to the state
 * manager as a state update.
 */
public final class StrategyResultListener implements ResultListener {
    private static final String TAG = "Synchronization";
    private ActionExecutor executor;

    public StrategyResultListener(ActionExecutor executor) {
        this.executor = executor;
    }

    @Override
    public void onResult(Object result) {
        // Any result that is not a list, including null, is ignored.
        if (!(result instanceof List)) {
            return;
        }
        for (Object item : (List<?>) result) {
            if (item instanceof Item) {
                try {
                    // Passes itself as the listener, so an update that fails later is logged
                    // through onFailure. A thrown ActionException skips only this item, and the
                    // loop goes on.
                    executor.execute(ActionCategory.STATE_UPDATE, item, this);
                } catch (ActionException e) {
                    Log.e(TAG, "Fetched state could not be updated: " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void onFailure(ActionException e) {
        Log.e(TAG, "Strategy failed: " + e.getMessage());
    }
}
