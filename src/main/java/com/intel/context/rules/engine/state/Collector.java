package com.intel.context.rules.engine.state;

import com.intel.context.exception.RulesException;
import com.intel.context.item.ContextType;

import java.util.List;

/**
 * Collects the context states a rule (or a list of state names) needs and reports them to a
 * {@link RuleEvalListener} whenever they change.
 */
public interface Collector {

    /**
     * Subscribes to the context types needed and starts reporting to the listener.
     *
     * @param listener the listener to report the collected states to
     * @throws RulesException if the collector is already started or a state name is not valid
     */
    void start(RuleEvalListener listener) throws RulesException;

    /**
     * Unsubscribes and stops reporting.
     */
    void stop();

    /**
     * @return the context types subscribed by the last start
     */
    List<ContextType> getContextTypes();
}
