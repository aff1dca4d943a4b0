package com.intel.context.action;

/**
 * Categories of actions an {@link ActionExecutor} can run; each category has at most one
 * {@link Executor} registered.
 */
public enum ActionCategory {
    /** Runs the actions of a rule. */
    RULE_ACTION,
    /** Hands a new state item to the state manager. */
    STATE_UPDATE,
    /** Hands a provider error to the state manager. */
    NOTIFY_ERROR,
    /** Sends items to the sensing cloud store. */
    SET_ITEM_TO_SENSING_CSP,
    /** Sends items to the historical cloud store. */
    SET_ITEM_TO_HISTORICAL_CSP,
    /** Fetches items from the sensing cloud store. */
    GET_ITEM_FROM_SENSING_CSP,
    /** Fetches items from the historical cloud store. */
    GET_ITEM_FROM_HISTORICAL_CSP
}
