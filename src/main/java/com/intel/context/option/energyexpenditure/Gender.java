package com.intel.context.option.energyexpenditure;

/**
 * <b>Note</b>:<br>this class is used in {@link EEOptionBuilder}.
 */
public enum Gender {
    MALE(0),
    FEMALE(1);
    /**
     * Code sent to the energy expenditure algorithm.
     */
    public final int value;

    Gender(int value) {
        this.value = value;
    }
}
