package com.intel.context.exception;

/**
 * Exception for errors of the rule learner.
 */
public class RuleLearnerException extends Exception {

    public RuleLearnerException(String message) {
        super(message);
    }
}
