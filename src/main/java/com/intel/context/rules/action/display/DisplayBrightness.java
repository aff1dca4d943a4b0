package com.intel.context.rules.action.display;

/**
 * Display brightness settings: automatic on/off, or a manual level (0-255).
 */
public enum DisplayBrightness {
    AUTOMATIC_ON(-1),
    AUTOMATIC_OFF(-1),
    LOW(25),
    MEDIUM(128),
    HIGH(255);

    private final int value;

    DisplayBrightness(int value) {
        this.value = value;
    }

    /**
     * @return the manual brightness level
     */
    public int getValue() {
        return value;
    }
}
