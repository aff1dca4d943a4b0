/*
 * Default static hooks for item helpers. They give no extension and no JSON, so the inherited
 * historical value is null.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Item;

public abstract class BaseHelper {
    public static String getHistoricalExtension(final Item item) {
        return null;
    }

    public static String toJson(final Item item) {
        return null;
    }

    public static String getHistoricalValue(final Item item) {
        return toJson(item);
    }
}
