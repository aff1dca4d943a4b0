package com.intel.context.action;

/**
 * An action could not be run.
 */
public class ActionException extends Exception {

    public ActionException(String message) {
        super(message);
    }
}
