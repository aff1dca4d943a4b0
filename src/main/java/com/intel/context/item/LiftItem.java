package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.lift.LiftType;

/**
 * A lift gesture, on the look and on the vertical axis.
 */
public final class LiftItem extends Item {

    @SerializedName("look")
    private LiftType mLook;

    @SerializedName("vertical")
    private LiftType mVertical;

    public LiftItem(LiftType look, LiftType vertical) {
        mLook = look;
        mVertical = vertical;
    }

    /**
     * @see ContextType#LIFT
     */
    @Override
    public final String getContextType() {
        return ContextType.LIFT.getIdentifier();
    }
}
