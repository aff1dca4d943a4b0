package com.intel.context.item.historical;

import com.intel.context.item.ContextType;
import com.intel.context.item.Item;

/**
 * A route travelled by the user.
 */
public final class Route extends Item {

    /**
     * @see ContextType#ROUTE
     */
    @Override
    public final String getContextType() {
        return ContextType.ROUTE.getIdentifier();
    }
}
