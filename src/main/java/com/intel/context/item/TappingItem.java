/*
 * Item holding a single kind of tap, set once in the constructor and reported under the tapping
 * context type. Gson writes it under "tapping".
 */
package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.tapping.TappingType;

/**
 * A tap on the device.
 */
public final class TappingItem extends Item {

    @SerializedName("tapping")
    private TappingType mTapping;

    public TappingItem(TappingType tapping) {
        // A null tapping is stored as it is.
        mTapping = tapping;
    }

    /**
     * @see ContextType#TAPPING
     */
    @Override
    public final String getContextType() {
        return ContextType.TAPPING.getIdentifier();
    }
}
