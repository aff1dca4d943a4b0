/*
 * Stores one static Sensing instance, which both Sensing constructors register.
 */
package com.intel.common;

import com.intel.context.Sensing;

public final class SensingHolder {

    private static Sensing sensing = null;
    
    public final static void setSensing(final Sensing aSensing) {
        // The first instance registered wins; passing null clears it so another can register.
        if (sensing == null || aSensing == null)
            sensing = aSensing;
    }
    
    public final static Sensing getSensing() {
        return sensing;
    }
}
