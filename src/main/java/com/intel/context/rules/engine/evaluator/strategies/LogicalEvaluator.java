/*
 * Evaluates a composite rule by sending each member to the evaluation strategy that member carries
 * and combining the two boolean results by the rule's operation code.
 */
package com.intel.context.rules.engine.evaluator.strategies;

import com.intel.context.rules.engine.evaluator.ForwardChangingRule;
import com.intel.context.rules.engine.evaluator.exception.EvaluationException;

/**
 * Evaluates a logical rule as boolean.
 */
public final class LogicalEvaluator implements EvaluationStrategy {

    /**
     * Constructor.
     */
    public LogicalEvaluator() {
        // Empty.
    }

    @Override
    public boolean evaluate(final ForwardChangingRule rule) throws EvaluationException {
        final int currentOperation = rule.getOperation();
        final EvaluationStrategy firstEvaluationStrategy = rule
                .getFirstMember().getEvalEstrategy();
        // Both strategies are looked up before the switch, so the second member is read even for
        // operation 0.
        final EvaluationStrategy secondEvaluationStrategy = rule
                .getSecondMember().getEvalEstrategy();

        switch (currentOperation) {
            case 0: // no operation: first member only
                return firstEvaluationStrategy.evaluate(rule
                        .getFirstMember());
            // The && short-circuits: a false first member means the second is never evaluated.
            case ForwardChangingRule.CONDITION_AND:
                return firstEvaluationStrategy.evaluate(rule
                        .getFirstMember())
                        && secondEvaluationStrategy.evaluate(rule
                        .getSecondMember());
            // A true first member decides the result and the second member is skipped.
            case ForwardChangingRule.CONDITION_OR:
                return firstEvaluationStrategy.evaluate(rule
                        .getFirstMember())
                        || secondEvaluationStrategy.evaluate(rule
                        .getSecondMember());
            // True only when both members are false, and a true first member ends evaluation
            // early.
            case ForwardChangingRule.CONDITION_NOR:
                return !firstEvaluationStrategy
                        .evaluate(rule.getFirstMember())
                        && !secondEvaluationStrategy
                        .evaluate(rule.getSecondMember());
            default:
                break;
        }

        // Any unhandled operation code fails the rule.
        return false;
    }
}
