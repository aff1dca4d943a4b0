package com.intel.context.action;

/**
 * Runs the actions of one {@link ActionCategory}.
 */
public interface Executor {

    /**
     * @param data the action data
     * @param listener notified with the result, may be null
     */
    void execute(Object data, ResultListener listener);
}
