package com.intel.context.option.udg;

/**
 * Results of a user defined gesture enrolment.
 */
public enum EnrollCode {
    READY,
    STAGE1_SUCCEED,
    STAGE2_SUCCEED,
    ALL_SUCCEED,
    FAILED,
    IGNORED,
    CONFUSED_UTTERLY_DIFFERENT,
    CONFUSED_WEAK_FORCE
}
