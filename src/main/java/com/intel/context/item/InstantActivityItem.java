/*
 * Item that records one instant activity, reported under the instant-activity context type. Gson
 * writes the activity under the "type" key.
 */
package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.instantactivity.InstantActivityType;

/**
 * The activity of the user at this instant.
 */
public final class InstantActivityItem extends Item {

    @SerializedName("type")
    private InstantActivityType mType;

    /**
     * The type is stored as given, so a null type stays null.
     */
    public InstantActivityItem(InstantActivityType type) {
        mType = type;
    }

    /**
     * @see ContextType#INSTANT_ACTIVITY
     */
    @Override
    public final String getContextType() {
        return ContextType.INSTANT_ACTIVITY.getIdentifier();
    }
}
