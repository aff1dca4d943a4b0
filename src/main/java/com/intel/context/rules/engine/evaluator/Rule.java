package com.intel.context.rules.engine.evaluator;

import com.intel.context.rules.action.IRuleAction;
import com.intel.context.rules.engine.evaluator.exception.EvaluationException;

import java.util.List;
import java.util.Map;

/**
 * A rule as the engine sees it: a condition over context states and the actions to run when it
 * evaluates to true or to false.
 */
public interface Rule {

    String getName();

    String getDescription();

    String getCondition();

    /**
     * @return the names of the context states the condition reads, e.g. [battery, network]
     */
    List<String> getInputKeys();

    /**
     * @param states the current context states by name
     * @return the value of the condition over the states
     * @throws EvaluationException if the condition can not be evaluated
     */
    boolean eval(Map<String, ContextState> states) throws EvaluationException;

    void setOnTrueActions(List<IRuleAction> actions);

    void setOnFalseActions(List<IRuleAction> actions);

    List<IRuleAction> getActionsTrue();

    List<IRuleAction> getActionsFalse();

    /**
     * @return whether the providers of the states the rule reads are enabled with the rule
     */
    boolean enableProviderAutomatically();
}
