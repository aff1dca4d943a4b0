package com.intel.aware.csp.datalooper;

/**
 * A control message posted to the poller's handler thread; args carries what the message acts on.
 */
abstract class Msg implements Runnable {
    final Object[] args;

    Msg(Object... args) {
        this.args = args;
    }
}
