package com.intel.context.action;

/**
 * Receives the result of an action run by an {@link Executor}.
 */
public interface ResultListener {

    void onResult(Object result);

    void onFailure(ActionException exception);
}
