package com.intel.context.rules.learner;

import com.intel.context.Rule;

/**
 * A rule suggested by a rule learner, with the condition it was built from and how often that
 * condition held in the snapshots.
 */
public final class SuggestedRule
{
    private final Rule mRule;
    private final String mCondition;
    private final int mOccurrences;
    private final float mConfidence;

    /**
     * @param rule the suggested rule, ready to be saved or activated
     * @param condition the rule's condition
     * @param occurrences the number of snapshots in which the condition held
     * @param confidence the share (0-1) of snapshots in which the condition held
     */
    public SuggestedRule(final Rule rule, final String condition, final int occurrences,
                         final float confidence)
    {
        this.mRule = rule;
        this.mCondition = condition;
        this.mOccurrences = occurrences;
        this.mConfidence = confidence;
    }

    public Rule getRule()
    {
        return mRule;
    }

    public String getCondition()
    {
        return mCondition;
    }

    public int getOccurrences()
    {
        return mOccurrences;
    }

    public float getConfidence()
    {
        return mConfidence;
    }
}
