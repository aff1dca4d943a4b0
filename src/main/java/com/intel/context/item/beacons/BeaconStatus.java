package com.intel.context.item.beacons;

/**
 * Proximity of a beacon.
 */
public enum BeaconStatus {
    IMMEDIATE,
    NEAR,
    FAR,
    UNKNOWN
}
