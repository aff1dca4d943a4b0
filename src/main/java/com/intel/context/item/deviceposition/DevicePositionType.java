package com.intel.context.item.deviceposition;

/**
 * Positions of the device, in the order of the sensor hub codes.
 */
public enum DevicePositionType {
    UNCHANGED,
    ON_DESK,
    IN_HAND,
    BAG_MOTION,
    BAG_STATIC,
    UNKNOWN
}
