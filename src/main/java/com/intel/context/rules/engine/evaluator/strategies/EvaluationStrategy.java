package com.intel.context.rules.engine.evaluator.strategies;

import com.intel.context.rules.engine.evaluator.ForwardChangingRule;
import com.intel.context.rules.engine.evaluator.exception.EvaluationException;

/**
 * Evaluates a node of a condition tree as boolean.
 */
public interface EvaluationStrategy {

    boolean evaluate(ForwardChangingRule rule) throws EvaluationException;
}
