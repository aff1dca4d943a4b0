package com.intel.context.rules.engine.evaluator;

/**
 * Types of the values of a {@link ContextState}.
 */
public enum ValueType {
    STRING,
    INTEGER,
    DOUBLE,
    BOOLEAN,
    DATE,
    /** A nested state, itself a {@link ContextState}. */
    CONTEXT_WRAPPER,
    /** A list of nested states. */
    CONTEXT_WRAPPER_LIST
}
