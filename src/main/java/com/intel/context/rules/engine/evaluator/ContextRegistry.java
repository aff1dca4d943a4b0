package com.intel.context.rules.engine.evaluator;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the context states a rule is being evaluated over, so the leaves of its condition can
 * read them by name.
 */
public final class ContextRegistry {

    private static final ContextRegistry INSTANCE = new ContextRegistry();

    private Map<String, ContextState> contextMap = new HashMap<String, ContextState>();

    private ContextRegistry() {
    }

    public static ContextRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void setContextMap(final Map<String, ContextState> contexts) {
        this.contextMap = contexts;
    }

    public synchronized Map<String, ContextState> getContextMap() {
        return contextMap;
    }

    /**
     * @param key the state name, e.g. "battery"
     * @return the state, or null if none was set under the name
     */
    public synchronized ContextState getContext(final String key) {
        return contextMap == null ? null : contextMap.get(key);
    }
}
