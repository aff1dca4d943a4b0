package com.intel.context.strategy;

/**
 * Networks on which items may be pushed to the cloud.
 */
public enum ConnectivityStrategy {
    DISABLED,
    WIFI,
    MOBILE,
    ALL
}
