package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.pedometer.StepsByPartOfDay;

/**
 * Steps counted by the pedometer, in all and by part of the day.
 */
public final class Pedometer extends Item {

    @SerializedName("steps")
    private int mSteps;

    @SerializedName("stepsByPartOfDay")
    private StepsByPartOfDay mStepsByPartOfDay;

    public Pedometer(int steps, StepsByPartOfDay stepsByPartOfDay) {
        mSteps = steps;
        mStepsByPartOfDay = stepsByPartOfDay;
    }

    /**
     * @see ContextType#PEDOMETER
     */
    @Override
    public final String getContextType() {
        return ContextType.PEDOMETER.getIdentifier();
    }
}
