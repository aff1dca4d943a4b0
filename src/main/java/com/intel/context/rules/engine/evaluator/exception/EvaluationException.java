package com.intel.context.rules.engine.evaluator.exception;

/**
 * A rule condition could not be evaluated, e.g. a division by zero.
 */
public class EvaluationException extends Exception {

    public EvaluationException(String message) {
        super(message);
    }
}
