package com.intel.context.item.historical;

import com.intel.context.item.ContextType;
import com.intel.context.item.Item;

/**
 * A search made by the user.
 */
public final class Search extends Item {

    /**
     * @see ContextType#SEARCH
     */
    @Override
    public final String getContextType() {
        return ContextType.SEARCH.getIdentifier();
    }
}
