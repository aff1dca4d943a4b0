package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

/**
 * Energy expenditure of the user, in calories.
 */
public final class EEItem extends Item {

    @SerializedName("calorie")
    private int mCalorie;

    public EEItem(int calorie) {
        mCalorie = calorie;
    }

    /**
     * @see ContextType#ENERGY_EXPENDITURE
     */
    @Override
    public final String getContextType() {
        return ContextType.ENERGY_EXPENDITURE.getIdentifier();
    }
}
