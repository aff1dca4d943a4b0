package com.intel.context.item.cloud;

import com.intel.context.item.Item;

/**
 * Base class of the items computed by the cloud context services.
 */
public abstract class CloudItem extends Item {

    @Override
    public abstract String getContextType();
}
