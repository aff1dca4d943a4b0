package com.intel.aware.csp.datalooper.v2;

/**
 * A control task posted to the poller's handler thread; args carries what the task acts on.
 */
abstract class Task implements Runnable {
    final Object[] args;

    Task(Object... args) {
        this.args = args;
    }
}
