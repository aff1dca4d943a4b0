package com.intel.context.rules.engine.state;

import com.intel.context.rules.engine.evaluator.Rule;
import com.intel.context.statemanager.StateApi;
import com.intel.util.RulesEngineProvider;

import java.util.List;

/**
 * Produces collectors instances to get objects.
 */
public class StateCollectorFactory {

    /**
     * Instantiates a collector based on a rule and provides State Manager  API to it.
     *
     *
     * @param inputRule the rule to evaluate and get objects from.
     * @return a StateCollector instance.
     */
    public Collector createCollector(final Rule inputRule) {
        // Each call builds a new, unstarted collector that reports nothing until start is called.
        final StateApi stateApi = RulesEngineProvider.getStateApi();
        return new StateCollector(stateApi, inputRule);
    }

    /**
     * Instantiates a collector based on a list of object names and provides State Manager  API to
     * it.
     *
     * @param keys the list of objects names to collect.
     * @return a StateCollector instance.
     */
    public Collector createCollector(final List<String> keys) {
        // Collectors built from a key list have no rule, so the listener receives a null rule with
        // the collected objects.
        final StateApi stateApi = RulesEngineProvider.getStateApi();
        return new StateCollector(stateApi, keys);
    }
}
