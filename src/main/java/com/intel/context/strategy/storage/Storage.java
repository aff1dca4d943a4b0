package com.intel.context.strategy.storage;

import com.intel.context.item.Item;

import java.util.List;

/**
 * Local storage of the items to synchronize.
 */
public interface Storage {

    /**
     * Stores items, giving each its storage id.
     * @param items The items
     * @param pushed True if the items are already in the cloud
     */
    void storeItems(List<Item> items, boolean pushed);

    /**
     * @param query Selection of the items, null for all
     * @return The matching items, newest first
     */
    List<Item> getItems(ItemQuery query);

    /**
     * @param query Selection of the items, null for all
     * @param matcher Further selection, null for none
     * @param maxItems Maximum number of items, 0 for all
     * @return The matching items, newest first
     */
    List<Item> queryItems(ItemQuery query, ItemMatcher matcher, int maxItems);

    /**
     * Marks stored items as pushed to the cloud.
     * @param items The items
     * @param error True if the push failed
     */
    void markPushed(List<Item> items, boolean error);
}
