// Stand-in for the result record of the native DTW gesture library libdtwgesturejni (see
// DTWGestureJni): enrolment state after one gesture sample, and the template once enrolled.
package com.intel.aware.csp.datalooper;

public class DTWGSData {
    /** 0 accepted, 1 too little force, 2 unlike the samples before. */
    public int enroll_flag;
    /** Samples accepted so far; 3 completes the enrolment. */
    public int enroll_cnt;
    /** The enrolled template, size bytes. */
    public byte[] buf;
    public int size;
}
