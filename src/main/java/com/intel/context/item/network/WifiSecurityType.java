package com.intel.context.item.network;

/**
 * Security of a Wi-Fi network.
 */
public enum WifiSecurityType {
    OPEN,
    WEP,
    WPA,
    WPA2
}
