package com.intel.context.option.energyexpenditure;

/**
 * <b>Note</b>:<br>this class is used in {@link EEOptionBuilder}.
 */
public enum Age {
    /**
     * Age  <= 19
     */
    TEEN(15),
    /**
     * 20 <= Age < 30
     */
    ADULT(25),
    /**
     * 30 <= Age < 40
     */
    MIDDLE_AGED(35),
    /**
     * 40 <= Age < 60
     */
    SENIOR(55),
    /**
     * Age >= 60
     */
    OLD_SENIOR(70);
    /**
     * One representative age is sent for each band, e.g. ADULT sends 25.
     */
    public final int value;

    Age(int value) {
        this.value = value;
    }
}
