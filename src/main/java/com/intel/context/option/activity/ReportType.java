package com.intel.context.option.activity;

/**
 * How activity recognition reports: raw results or frequencies.
 */
public enum ReportType {
    RAW,
    FREQUENCY
}
