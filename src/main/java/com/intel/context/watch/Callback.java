package com.intel.context.watch;

import com.intel.context.item.Item;

import java.util.List;

/**
 * Receives the new items a {@link com.intel.context.Watch} finds.
 */
public interface Callback {

    /**
     * @param items The new items, never empty
     */
    void onNotification(List<Item> items);
}
