package com.intel.context.sensing;

import com.intel.context.error.ContextError;
import com.intel.context.item.Item;

/**
 * Called with the item requested from the sensing service.
 */
public interface GetItemCallback {

    void onResult(Item item);

    void onError(ContextError error);
}
