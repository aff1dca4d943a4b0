package com.intel.context.item.network;

/**
 * Wi-Fi signal levels, declared from the weakest to the strongest.
 */
public enum WifiSignalStrength {
    VERY_LOW,
    LOW,
    GOOD,
    VERY_GOOD,
    EXCELLENT
}
