package com.intel.context.rules.learner;

import java.util.List;

/**
 * The logic of a rule learner: it suggests rules from the snapshots of context states taken while
 * the learner runs.
 */
public interface IClassifier
{
    /**
     * @param identifier the identifier of the learner the classifier belongs to
     */
    void setIdentifier(String identifier);

    String getIdentifier();

    /**
     * @return the rules suggested from the snapshots taken so far
     */
    List<SuggestedRule> getSuggestedRules();
}
