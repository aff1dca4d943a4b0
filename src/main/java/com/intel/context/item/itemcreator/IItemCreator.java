package com.intel.context.item.itemcreator;

import com.intel.context.item.Item;

/**
 * Turns one record of a data looper into an item.
 */
public interface IItemCreator {

    /**
     * @param itemData the record, as JSON
     * @return the item, or null when the record gives no item
     */
    Item create(String itemData);

    /**
     * @param itemData the record, as JSON
     * @param convertFromBeijingSDKIsh a flag of the provider, for creators that need one
     * @return the item, or null when the creator does not handle this form
     */
    Item create(String itemData, boolean convertFromBeijingSDKIsh);
}
