package com.intel.context.rules.engine.evaluator.strategies;

import com.intel.context.rules.engine.evaluator.ForwardChangingRule;
import com.intel.context.rules.engine.evaluator.exception.EvaluationException;

import java.util.Date;

/**
 * Evaluates a comparison rule as boolean.
 */
public final class ComparisonEvaluator implements EvaluationStrategy {

    /**
     * Constructor.
     */
    public ComparisonEvaluator() {
        // Empty.
    }

    @Override
    public boolean evaluate(final ForwardChangingRule rule) throws EvaluationException {
        final int currentOperation = rule.getOperation();
        if (currentOperation == 0) {
            // If the operation is not defined, pass always.
            return true;
        }
        // Members are read only for defined operations; operation 0 never touches them.
        final Object firstMemberValue = rule.getFirstMember().getValue();
        final Object lastMemberValue = rule.getSecondMember().getValue();

        // Operations 4 and 5 are negations, so they return true whenever the values match no
        // branch in the helpers. Examples are two Booleans under "greater or equal", or null
        // against a number.
        switch (currentOperation) {
            case ForwardChangingRule.EQUAL:
                return isEqual(firstMemberValue, lastMemberValue);
            case ForwardChangingRule.GREATER_THAN:
                return isGreater(firstMemberValue, lastMemberValue);
            case ForwardChangingRule.MINOR_THAN: // less than
                return isLess(firstMemberValue, lastMemberValue);
            case ForwardChangingRule.GREATER_EQUAL_THAN:
                return !isLess(firstMemberValue, lastMemberValue);
            case ForwardChangingRule.MINOR_EQUAL_THAN: // less or equal
                return !isGreater(firstMemberValue, lastMemberValue);
            case ForwardChangingRule.DISTINCT: // not equal
                return !isEqual(firstMemberValue, lastMemberValue);
            // Unknown operation codes evaluate to false.
            default:
                return false;
        }
    }

    /**
     * Determines if two rules are equal based on the comparison operator.
     *
     * @param firstValue the first rule to evaluate.
     * @param secondValue the second rule to evaluate.
     * @return true if are equals.
     */
    private static boolean isEqual(final Object firstValue, final Object secondValue) {
        // If either side is a String, the other is turned into text and compared by character. 10
        // against "9" compares "10" with "9", so 10 counts as less; null becomes "null".
        if (firstValue instanceof String && secondValue instanceof String) {
            return ((String) firstValue).compareTo((String) secondValue) == 0;
        } else if (firstValue instanceof String) {
            return ((String) firstValue).compareTo(secondValue + "") == 0;
        } else if (secondValue instanceof String) {
            return (firstValue + "").compareTo((String) secondValue) == 0;
        } else if (firstValue instanceof Integer && secondValue instanceof Integer) {
            return ((Integer) firstValue).intValue() == ((Integer) secondValue).intValue();
        } else if (firstValue instanceof Double && secondValue instanceof Double) {
            return ((Double) firstValue).doubleValue() == ((Double) secondValue).doubleValue();
        } else if (firstValue instanceof Double && secondValue instanceof Integer) {
            // Mixed Integer and Double compare numerically after widening, so 2 equals 2.0.
            return ((Double) firstValue).doubleValue() == ((Integer) secondValue).intValue();
        } else if (firstValue instanceof Integer && secondValue instanceof Double) {
            return ((Integer) firstValue).intValue() == ((Double) secondValue).doubleValue();
        } else if (firstValue instanceof Date && secondValue instanceof Date) {
            // Dates compare by their time value.
            return ((Date) firstValue).compareTo((Date) secondValue) == 0;
        } else if (firstValue instanceof Boolean && secondValue instanceof Boolean) {
            return ((Boolean) firstValue).compareTo((Boolean) secondValue) == 0;
        } else {
            return false;
        }
    }

    /**
     * Determines if a rules is greater than another based on the comparison operator.
     *
     * @param firstValue the first rule to evaluate.
     * @param secondValue the second rule to evaluate.
     * @return true if the first one is greater.
     */
    private static boolean isGreater(final Object firstValue, final Object secondValue) {
        // Booleans have no ordering here, so greater and less are always false for them.
        if (firstValue instanceof String && secondValue instanceof String) {
            return ((String) firstValue).compareTo((String) secondValue) > 0;
        } else if (firstValue instanceof String) {
            return ((String) firstValue).compareTo(secondValue + "") > 0;
        } else if (secondValue instanceof String) {
            return (firstValue + "").compareTo((String) secondValue) > 0;
        } else if (firstValue instanceof Integer && secondValue instanceof Integer) {
            return (Integer) firstValue > (Integer) secondValue;
        } else if (firstValue instanceof Double && secondValue instanceof Double) {
            return (Double) firstValue > (Double) secondValue;
        } else if (firstValue instanceof Double && secondValue instanceof Integer) {
            return (Double) firstValue > (Integer) secondValue;
        } else if (firstValue instanceof Integer && secondValue instanceof Double) {
            return (Integer) firstValue > (Double) secondValue;
        } else if (firstValue instanceof Date && secondValue instanceof Date) {
            return ((Date) firstValue).compareTo((Date) secondValue) > 0;
        } else {
            return false;
        }
    }

    /**
     * Determines if a rules is smaller than another based on the comparison operator.
     *
     * @param firstValue the first rule to evaluate.
     * @param secondValue the second rule to evaluate.
     * @return true if the first one is smaller.
     */
    private static boolean isLess(final Object firstValue, final Object secondValue) {
        if (firstValue instanceof String && secondValue instanceof String) {
            return ((String) firstValue).compareTo((String) secondValue) < 0;
        } else if (firstValue instanceof String) {
            return ((String) firstValue).compareTo(secondValue + "") < 0;
        } else if (secondValue instanceof String) {
            return (firstValue + "").compareTo((String) secondValue) < 0;
        } else if (firstValue instanceof Integer && secondValue instanceof Integer) {
            return (Integer) firstValue < (Integer) secondValue;
        } else if (firstValue instanceof Double && secondValue instanceof Double) {
            return (Double) firstValue < (Double) secondValue;
        } else if (firstValue instanceof Double && secondValue instanceof Integer) {
            return (Double) firstValue < (Integer) secondValue;
        } else if (firstValue instanceof Integer && secondValue instanceof Double) {
            return (Integer) firstValue < (Double) secondValue;
        } else if (firstValue instanceof Date && secondValue instanceof Date) {
            return ((Date) firstValue).compareTo((Date) secondValue) < 0;
        } else {
            return false;
        }
    }
}
