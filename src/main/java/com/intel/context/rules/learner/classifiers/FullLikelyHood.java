package com.intel.context.rules.learner.classifiers;

import com.intel.context.rules.learner.Action;
import com.intel.context.rules.learner.ClassifierHelper;
import com.intel.context.rules.learner.IClassifier;
import com.intel.context.rules.learner.SuggestedRule;
import com.intel.context.rules.learner.classifiers.helper.FullLikelyHoodHelper;

import java.util.List;

/**
 * Full LikelyHood Classifier. Suggested rules are produced by a
 * FullLikelyHoodHelper.
 */
public final class FullLikelyHood implements IClassifier
{
    /**
     * Every IClassifier call is forwarded to this helper, which holds the identifier and computes
     * the suggestions.
     */
    private ClassifierHelper mHelper = null;

    /**
     * Default constructor with needed params
     *
     * @param confidence       the minimum confidence level for a suggestion.
     * @param minOccurrences   the minimum number of times required for a combination to
     *                         a suggestion.
     * @param defaultAction    default action that will be set on the resulting rules
     * @param structuresToLook structures to be analyzed.
     */
    public FullLikelyHood(final Float confidence, final Integer minOccurrences, final Action defaultAction,
                          final List<String> structuresToLook)
    {
        // Created once per classifier, with all four arguments passed on unchanged.
        mHelper = new FullLikelyHoodHelper(confidence, minOccurrences, defaultAction, structuresToLook);
    }

    @Override
    public final void setIdentifier(final String identifier)
    {
        mHelper.setIdentifier(identifier);
    }

    @Override
    public final String getIdentifier()
    {
        return mHelper.getIdentifier();
    }

    @Override
    public final List<SuggestedRule> getSuggestedRules()
    {
        // Returns the helper's list exactly as the helper gives it.
        return mHelper.getSuggestedRules();
    }
}
