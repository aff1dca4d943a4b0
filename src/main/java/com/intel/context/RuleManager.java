package com.intel.context;

import com.intel.context.exception.RulesException;
import com.intel.context.rules.engine.RulesEngine;
import com.intel.context.rules.engine.state.StateCollectorFactory;
import com.intel.context.rules.learner.ClassifierController;
import com.intel.util.RulesEngineProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A Rule Manager exposes the functionality needed to control and query rules.
 */
public final class RuleManager {

    /**
     * Supported operation modes.
     */
    public enum RULE_OPERATION_MODE {
        /**
         * Economy operation mode.
         */
        ECONOMY(0),
        /**
         * Regular operation mode.
         */
        REGULAR(1),
        /**
         * Fast operation mode.
         */
        FAST(2);

        /**
         * ECONOMY maps to 0, REGULAR to 1 and FAST to 2.
         */
        private int value;

        /**
         * Constructor.
         * 
         * @param value The operation mode
         */
        RULE_OPERATION_MODE(int value) {
            this.value = value;
        }

        /**
         * Return the integer value associated with the mode.
         * 
         * @return The integer associated with the mode
         */
        public final int getValue() {
            return value;
        }
    };

    /**
     * Get a list of active rules. A rule is active if it was set using
     * {@link Rule#activate} and its active state was not changed using
     * {@link Rule#deactivate} after.
     * 
     * @return The list of active rules
     * @throws RulesException if there is an error accessing rules
     */
    public final List<Rule> getActiveRules() throws RulesException {
        List<Rule> activeRules = new ArrayList<Rule>();
        StateCollectorFactory stateCollector = RulesEngineProvider.getStateCollectorFactory();
        RulesEngine kernelEngine = new RulesEngine(stateCollector);
        List<com.intel.context.rules.engine.evaluator.Rule> rules = kernelEngine
                .getActiveRules();
        // Active rules keep the engine's own rule inside, so deactivate or remove act on the
        // instance the engine already holds.
        convertRules(rules, activeRules, true);
        return activeRules;
    }

    /**
     * Get a list of existing rules.
     * 
     * @return The list of existing rules
     * @throws RulesException if there is an error accessing rules
     */
    public final List<Rule> getStoredRules() throws RulesException {
        List<Rule> storedRules = new ArrayList<Rule>();
        StateCollectorFactory stateCollector = RulesEngineProvider.getStateCollectorFactory();
        RulesEngine kernelEngine = new RulesEngine(stateCollector);
        List<com.intel.context.rules.engine.evaluator.Rule> rules = kernelEngine
                .listRules();
        // Stored rules are rebuilt from name, description and condition only, so each gets a newly
        // parsed engine rule.
        convertRules(rules, storedRules, false);
        return storedRules;
    }

    /**
     * Get a list of active rule learners.
     * 
     * @return The list of active rule learners
     */
    public final List<RuleLearner> getActiveLearners() {
        ClassifierController classifierController = new ClassifierController();
        // The learner list is read from static controller state, so every manager sees the same
        // learners.
        return ClassifierController.getActiveLearners();
    }

    /**
     * Get the currently used operation mode.
     * 
     * @return The currently used operation mode
     */
    public final RULE_OPERATION_MODE getOperationMode() {
        // The mode is static on RulesEngine, so setting it through one manager affects all of
        // them.
        return RulesEngine.getOperationMode();
    }

    /**
     * Set the operation mode.
     * 
     * @param operationMode The operation mode
     */
    public final void setOperationMode(RULE_OPERATION_MODE operationMode) {
        RulesEngine.setOperationMode(operationMode);
    }

    /*
     * Convert the rules used on the engine to the rules used on the API,
     * optionally keeping the engine rule inside the API rule.
     */
    private static void convertRules(
            List<com.intel.context.rules.engine.evaluator.Rule> sourceRules,
            List<Rule> destinationRules, Boolean keepInternalRule)
            throws RulesException {
        for (com.intel.context.rules.engine.evaluator.Rule sourceRule : sourceRules) {
            try {
                // Rebuilding through the Rule constructor re-parses the condition. An unparsable
                // stored rule throws IllegalArgumentException, which ends the whole conversion.
                Rule destinationRule = new Rule(sourceRule.getName(),
                        sourceRule.getDescription(),
                        sourceRule.getCondition(),
                        sourceRule.getActionsTrue(), sourceRule.getActionsFalse());
                if (keepInternalRule) {
                    // The lookup depends on the field name "mRule". Renaming that field in Rule
                    // fails here at runtime with NoSuchFieldException.
                    Field field = destinationRule.getClass()
                            .getDeclaredField("mRule");
                    field.setAccessible(true);
                    field.set(destinationRule, sourceRule);
                }
                destinationRules.add(destinationRule);
            } catch (java.lang.IllegalArgumentException e) {
                throw new RulesException(e.getMessage());
            } catch (java.lang.IllegalAccessException e) {
                throw new RulesException(e.getMessage());
            } catch (java.lang.SecurityException e) {
                throw new RulesException(e.getMessage());
            } catch (java.lang.NoSuchFieldException e) {
                throw new RulesException(e.getMessage());
            } catch (Exception e) {
                throw new RulesException(e.getMessage());
            }
        }
    }
}
