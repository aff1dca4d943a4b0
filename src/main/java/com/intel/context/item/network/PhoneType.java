package com.intel.context.item.network;

/**
 * Types of the phone radio.
 */
public enum PhoneType {
    NONE,
    GSM,
    CDMA,
    SIP
}
