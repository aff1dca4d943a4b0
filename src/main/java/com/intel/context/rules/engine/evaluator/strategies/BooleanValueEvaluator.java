/*
 * Turns a rule's raw value into a pass or fail result: a Boolean value is returned as it is, and
 * any other value passes.
 */
package com.intel.context.rules.engine.evaluator.strategies;

import com.intel.context.rules.engine.evaluator.ForwardChangingRule;
import com.intel.context.rules.engine.evaluator.exception.EvaluationException;

/**
 * Evaluates the raw value of a rule as boolean.
 */
public final class BooleanValueEvaluator implements EvaluationStrategy {

    /**
     * Constructor.
     */
    public BooleanValueEvaluator() {
        // Empty.
    }

    @Override
    public boolean evaluate(final ForwardChangingRule rule) throws EvaluationException {
        final Object ruleValue = rule.getValue();
        if (ruleValue instanceof Boolean) {
            return (Boolean) ruleValue;
        }
        // Any non-Boolean value passes, including null, a String "false" or an Integer 0.
        return true;
    }
}
