package com.intel.context.item;

/**
 * A rating given by the user.
 */
public final class Rating extends Item {

    /**
     * @see ContextType#RATING
     */
    @Override
    public final String getContextType() {
        return ContextType.RATING.getIdentifier();
    }
}
