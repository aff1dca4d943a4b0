package com.intel.context.item;

/**
 * Turns the raw data of a data looper into an item.
 */
public interface IItemFactory {

    /**
     * @param data raw data from the looper.
     * @return the item, or null when the data gives no item.
     */
    Item create(String data);
}
