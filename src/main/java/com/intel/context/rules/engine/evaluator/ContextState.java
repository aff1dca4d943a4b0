package com.intel.context.rules.engine.evaluator;

import com.intel.context.exception.RulesException;

/**
 * A context state as a condition reads it: values are looked up by property path, e.g. "level"
 * or "location.latitude".
 */
public interface ContextState {

    /**
     * @param path the property path
     * @return the type of the value at the path
     * @throws RulesException if there is no property at the path
     */
    ValueType getValueType(String path) throws RulesException;

    /**
     * @param path the property path
     * @return the value at the path
     * @throws RulesException if there is no property at the path
     */
    Object getValue(String path) throws RulesException;

    /**
     * @return the object the state was read from
     */
    Object getWrapper();
}
