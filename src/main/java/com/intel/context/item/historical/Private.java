/*
 * Item with no fields beyond those of Item, reported under the private context type.
 */
package com.intel.context.item.historical;

import com.intel.context.item.ContextType;
import com.intel.context.item.Item;

/**
 * A developer-private historical item.
 */
public final class Private extends Item {

    /**
     * @see ContextType#PRIVATE
     */
    @Override
    public final String getContextType() {
        return ContextType.PRIVATE.getIdentifier();
    }
}
