package com.intel.context.auth;

/**
 * Authorization providers that issue tokens.
 */
public enum Provider {
    INTEL
}
