package com.intel.context.rules.learner;

import com.intel.context.rules.action.IRuleAction;

import java.util.List;

/**
 * The actions a classifier sets on the rules it suggests; they run when a suggested rule's
 * condition evaluates to true.
 */
public final class Action
{
    private final List<IRuleAction> mActions;

    public Action(final List<IRuleAction> actions)
    {
        this.mActions = actions;
    }

    public List<IRuleAction> getActions()
    {
        return mActions;
    }
}
