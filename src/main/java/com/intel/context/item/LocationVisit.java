package com.intel.context.item;

/**
 * A visit (check-in) to a place.
 */
public final class LocationVisit extends Item {

    /**
     * @see ContextType#LOCATION_VISITS
     */
    @Override
    public final String getContextType() {
        return ContextType.LOCATION_VISITS.getIdentifier();
    }
}
