/*
 * Predicate that storage queries apply to pick matching stored items.
 */
package com.intel.context.strategy.storage;

import com.intel.context.item.Item;

/**
 * Selects stored items.
 */
public interface ItemMatcher {

    boolean matches(Item item);
}
