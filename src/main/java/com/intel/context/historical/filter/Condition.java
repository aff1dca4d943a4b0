package com.intel.context.historical.filter;

/**
 * A condition of a historical query filter.
 */
public abstract class Condition {

    /**
     * @return The condition as a MongoDB filter object (JSON text).
     */
    public abstract String toMongoDBFilter();

    /**
     * @return The condition as an OData filter expression.
     */
    public abstract String toODataFilter();
}
