/*
 * Item holding one ear touch gesture, written by Gson under the key earTouch, with the ear touch
 * gesture identifier as its type.
 */
package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.eartouch.EarTouchType;

/**
 * An ear touch gesture.
 */
public final class EarTouchItem extends Item {

    @SerializedName("earTouch")
    private EarTouchType mEarTouch;

    public EarTouchItem(EarTouchType earTouch) {
        mEarTouch = earTouch;
    }

    /**
     * @see ContextType#GESTURE_EAR_TOUCH
     */
    @Override
    public final String getContextType() {
        return ContextType.GESTURE_EAR_TOUCH.getIdentifier();
    }
}
