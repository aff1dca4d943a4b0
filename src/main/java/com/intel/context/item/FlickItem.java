package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.flick.FlickType;

/**
 * A flick gesture. The sensor hub reports two flick codes in one record;
 * the first and the second are kept in that order.
 */
public final class FlickItem extends Item {

    @SerializedName("firstFlick")
    private FlickType mFirstFlick;

    @SerializedName("secondFlick")
    private FlickType mSecondFlick;

    public FlickItem(FlickType firstFlick, FlickType secondFlick) {
        mFirstFlick = firstFlick;
        mSecondFlick = secondFlick;
    }

    /**
     * @see ContextType#GESTURE_FLICK
     */
    @Override
    public final String getContextType() {
        return ContextType.GESTURE_FLICK.getIdentifier();
    }
}
