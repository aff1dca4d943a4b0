package com.intel.context.rules.action;

import android.content.Context;

/**
 * An action a rule runs when its condition evaluates to true or to false. Implementations that are
 * stored with a rule must be named (not anonymous) classes.
 */
public interface IRuleAction {

    /**
     * Performs the action.
     *
     * @param contexthub Context for performing the action
     */
    void execute(Context contexthub);
}
