package com.intel.context.sensing;

/**
 * Called when an item has been set.
 */
public interface SetItemCallback {

    void onSuccess();
}
