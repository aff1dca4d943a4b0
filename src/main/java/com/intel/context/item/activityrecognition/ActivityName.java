package com.intel.context.item.activityrecognition;

/**
 * Physical activities recognized by the activity recognition provider. UNKNOWN comes first, so option builders leave it out of their default filter.
 */
public enum ActivityName {
    UNKNOWN,
    NONE,
    WALKING,
    RUNNING,
    BIKING,
    INCAR,
    SEDENTARY,
    RANDOM,
    INTRAIN
}
