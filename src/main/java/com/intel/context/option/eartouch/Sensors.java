package com.intel.context.option.eartouch;

public enum Sensors {
    /**
     * Each mask is 4, plus 2 when the gyroscope and 1 when proximity are in the name.
     */
    ACCEL(4), ACCEL_GYRO(6), ACCEL_PROX(5), ACCEL_GYRO_PROX(7);

    // Sensor bit mask sent in the option
    private final int mask;

    Sensors(int mask) {
        this.mask = mask;
    }

    final int getMask() {
        return mask;
    }
}
