package com.intel.context;

import com.intel.context.exception.RulesException;
import com.intel.context.rules.action.IRuleAction;
import com.intel.context.rules.engine.evaluator.ForwardChangingRule;
import com.intel.context.rules.engine.evaluator.errors.ParseError;
import com.intel.context.rules.engine.RulesEngine;
import com.intel.context.rules.engine.state.StateCollectorFactory;
import com.intel.util.RulesEngineProvider;

import java.util.Iterator;
import java.util.List;

/**
 * IL Rule definition
 */
public final class Rule {

    // Looked up by name through reflection in RuleManager
    private ForwardChangingRule mRule = null;

    /**
     * onTrueActions: the list of actions to execute when the rule evaluates to
     * true.
     * 
     * @param name The rule name
     * @param description The rule description
     * @param expression The rule expression
     * @param onTrueActions The actions to execute when the rule evaluates to
     * true.
     * @param onFalseActions The actions to execute when the rule evaluates to
     * false.
     * @throws IllegalArgumentException - if the expression is not parsable
     */
    public Rule(String name, String description, String expression,
            List<IRuleAction> onTrueActions, List<IRuleAction> onFalseActions) {
        // The expression is parsed and checked before any action is attached, so a Rule with an
        // invalid expression is never built.
        ForwardChangingRule rule = new ForwardChangingRule(name, description, expression);
        rule.parseExpression();
        if (!rule.evaluateSyntax()) {
            // All parse errors are joined into one message, each followed by a newline. Two errors
            // give "first\nsecond\n".
            String msg = "";
            Iterator<ParseError> iterError = rule.getErrors().iterator();
            while (iterError.hasNext())
                msg += iterError.next().getMessage() + "\n";
            throw new IllegalArgumentException(msg);
        }
        rule.setOnTrueActions(onTrueActions);
        rule.setOnFalseActions(onFalseActions);
        // Assigned only after a clean syntax check. RuleManager may later replace this with the
        // engine's own rule instance.
        this.mRule = rule;
    }

    /**
     * onTrueActions: the list of actions to execute when the rule evaluates to
     * true.
     * 
     * @param name The rule name
     * @param description The rule description
     * @param expression The rule expression
     * @param onTrueActions The actions to execute when the rule evaluates to
     * true.
     * @throws IllegalArgumentException - if the expression is not parsable
     */
    public Rule(String name, String description, String expression,
            List<IRuleAction> onTrueActions) {
        // No actions run when the rule evaluates to false.
        this(name, description, expression, onTrueActions, null);
    }

    /**
     * Activate the rule.
     * 
     * @param enableProviderAutomatically if it is true, it enables the
     * providers required by the rule automatically
     * @throws RulesException - in case there is an error internal to the Rules
     * Engine
     */
    public final void activate(Boolean enableProviderAutomatically)
            throws RulesException {
        // Every operation builds a new RulesEngine over the shared state collector factory. The
        // rule object itself is what the engine acts on.
        StateCollectorFactory stateCollector = RulesEngineProvider.getStateCollectorFactory();
        RulesEngine rulesEngine = new RulesEngine(stateCollector);
        // The flag is set on the rule before activation so the engine sees it when activating.
        mRule.enableProviderAutomatically(enableProviderAutomatically);
        rulesEngine.activate(mRule);
    }

    /**
     * By default, 'enableProviderAutomatically' is True.
     * 
     * @throws RulesException
     */
    public final void activate() throws RulesException {
        activate(true);
    }

    /**
     * Deactivate the rule.
     */
    public final void deactivate() {
        StateCollectorFactory stateCollector = RulesEngineProvider.getStateCollectorFactory();
        RulesEngine rulesEngine = new RulesEngine(stateCollector);
        rulesEngine.deactivate(mRule);
    }

    /**
     * Save the rule.
     * 
     * @throws RulesException
     */
    public final void save() throws RulesException {
        StateCollectorFactory stateCollector = RulesEngineProvider.getStateCollectorFactory();
        RulesEngine rulesEngine = new RulesEngine(stateCollector);
        rulesEngine.save(mRule);
    }

    /**
     * Remove the rule.
     */
    public final void remove() {
        StateCollectorFactory stateCollector = RulesEngineProvider.getStateCollectorFactory();
        RulesEngine rulesEngine = new RulesEngine(stateCollector);
        rulesEngine.remove(mRule);
    }

    /**
     * 
     * @return The list of actions to execute when the result evaluates to true
     */
    public final List<IRuleAction> getOnTrueActions() {
        // Returns the engine rule's list itself, not a copy made here.
        return mRule.getActionsTrue();
    }

    /**
     * 
     * @return The list of actions to execute when the result evaluates to false
     */
    public final List<IRuleAction> getOnFalseActions() {
        return mRule.getActionsFalse();
    }

    /**
     * 
     * @return The name
     */
    public final String getName() {
        return mRule.getName();
    }

    /**
     * 
     * @return The description
     */
    public final String getDescription() {
        return mRule.getDescription();
    }
    

}
