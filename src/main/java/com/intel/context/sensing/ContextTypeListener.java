package com.intel.context.sensing;

import com.intel.context.error.ContextError;
import com.intel.context.item.Item;

/**
 * Listener for the items of a context type.
 */
public interface ContextTypeListener {

    void onReceive(Item item);

    void onError(ContextError error);
}
