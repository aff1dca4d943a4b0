package com.intel.context.action;

/**
 * The executor is still running a previous action; the action may be retried later.
 */
public class ExecutorBusyException extends ActionException {

    public ExecutorBusyException(String message) {
        super(message);
    }
}
