package com.intel.context.rules.engine.evaluator.parsers;

import com.intel.context.rules.engine.evaluator.ForwardChangingRule;

/**
 * Parses the expression of a condition node into its members and operation.
 */
public interface ExpressionParser {

    /**
     * @param rule the node to parse
     * @return the node, with its members, operation, type and value set
     */
    ForwardChangingRule parse(ForwardChangingRule rule);
}
