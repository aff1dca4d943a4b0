package com.intel.context.rules.engine.state;

import com.intel.context.rules.engine.evaluator.ContextState;
import com.intel.context.rules.engine.evaluator.Rule;

import java.util.Map;

/**
 * Receives the states a {@link Collector} collected.
 */
public interface RuleEvalListener {

    /**
     * @param rule the rule the states were collected for, null for a collector of state names
     * @param states the collected states by name
     */
    void onRuleEvaluated(Rule rule, Map<String, ContextState> states);
}
