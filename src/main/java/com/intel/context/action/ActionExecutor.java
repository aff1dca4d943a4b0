package com.intel.context.action;

/**
 * Runs actions by category through the {@link Executor} registered for it.
 */
public interface ActionExecutor {

    /**
     * Registers the executor for a category.
     *
     * @param category the action category
     * @param executor the executor that runs actions of that category
     */
    void register(ActionCategory category, Executor executor);

    /**
     * Runs an action.
     *
     * @param category the action category
     * @param data the action data, as the category's executor expects it
     * @param listener notified with the result, may be null for actions without result
     * @throws ActionException if the action can not be run
     */
    void execute(ActionCategory category, Object data, ResultListener listener)
            throws ActionException;
}
