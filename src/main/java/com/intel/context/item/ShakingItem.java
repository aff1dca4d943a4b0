package com.intel.context.item;

/**
 * A shake of the device.
 */
public final class ShakingItem extends Item {

    /**
     * @see ContextType#SHAKING
     */
    @Override
    public final String getContextType() {
        return ContextType.SHAKING.getIdentifier();
    }
}
