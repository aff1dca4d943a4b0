package com.intel.context.util;

import android.os.Bundle;

/**
 * Some assert-like checks, but for valid values not programming logic. 
 */
public final class ValueChecks {

    static {
        ValueChecks.class.getSimpleName();
    }

    private ValueChecks() {        
    }

    /**
     * Check whether a given bundle contains a value for the given key.
     * If it does, then its type is also checked against the given type. 
     * @param bundle The bundle to check if it contains {@code key}.
     * @param type The type to check against.
     * @param key The key to check against.
     * @return {@code true} if the given bundle does not contain the given key,
     * or, if it does, it is of the given type. Returns {@code false} otherwise.
     */
    public static boolean isMissingOrOfType(final Bundle bundle, final Class<?> type, final String key) {
        // An absent key counts as a pass; only a present value is checked.
        if (bundle.containsKey(key)) {
            // The class must match exactly, so a subclass of the given type fails the check.
            return bundle.containsKey(key) && bundle.get(key) != null && bundle.get(key).getClass() == type;
        }
        return true;
    }

    /**
     * Strings match ignoring case; any other object matches only the identical instance in values.
     */
    public static boolean containsIgnoreCase(Object object, Object[] values){
        boolean contains = false;
        boolean isString = object instanceof String;
        for (int i = 0; i < values.length; i++) {
            // An empty values array never matches, so the result is false.
            if ((isString && values[i] instanceof String && ((String) object).equalsIgnoreCase((String) values[i])) || object == values[i]){
                contains = true;
                break;
            }
        }
        return contains;
    }
}
