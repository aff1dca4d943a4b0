package com.intel.context.historical.filter;

/**
 * Class representing the operations that could be sent to the historical data manager.
 *
 */

public class FilterQuery {

    /**
     * Condition to filter.
     */
    private Condition condition;

    /**
     * Constructor.
     * @param condition Condition to filter.
     */
    public FilterQuery(Condition condition) {
        this.condition = condition;
    }

    public Condition getCondition() {
        return condition;
    }

    /**
     * Translates the query contained in this class into a MongoDB compatible filter string.
     * @return MongoDB compatible filter string.
     */
    public String toMongoDBString() {
        // Anything that is neither an Expression nor an ANDCondition is cast to ORCondition, so
        // any other Condition subclass throws ClassCastException.
        if (condition instanceof Expression) {
            return ((Expression) condition).toMongoDBFilter();
        } else if (condition instanceof ANDCondition) {
            return ((ANDCondition) condition).toMongoDBFilter();
        } else {
            return ((ORCondition) condition).toMongoDBFilter();
        }
    }

    /**
     * Translates the query contained in this class into a OData compatible filter string.
     * @return OData compatible filter string.
     */
    public String toODataString() {
        // Uses the same type order as toMongoDBString.
        if (condition instanceof Expression) {
            return ((Expression) condition).toODataFilter();
        } else if (condition instanceof ANDCondition) {
            return ((ANDCondition) condition).toODataFilter();
        } else {
            return ((ORCondition) condition).toODataFilter();
        }
    }
}
