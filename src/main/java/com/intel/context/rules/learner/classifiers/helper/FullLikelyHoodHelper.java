package com.intel.context.rules.learner.classifiers.helper;

import com.intel.context.Rule;
import com.intel.context.core.LocalService;
import com.intel.context.rules.learner.Action;
import com.intel.context.rules.learner.ClassifierHelper;
import com.intel.context.rules.learner.SuggestedRule;
import com.intel.context.rules.learner.snapshot.Snapshot;
import com.intel.context.rules.learner.snapshot.SnapshotService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Full likelihood: every combination of values of all the structures is counted over the
 * snapshots, and each combination seen at least minOccurrences times, in at least the confidence
 * share of the snapshots, is suggested as a rule "s1 == v1 AND s2 == v2 ..." running the default
 * action. Suggestions come most frequent first.
 */
public final class FullLikelyHoodHelper extends ClassifierHelper
{
    private final float mConfidence;
    private final int mMinOccurrences;
    private final Action mDefaultAction;

    public FullLikelyHoodHelper(final Float confidence, final Integer minOccurrences, final Action defaultAction,
                                final List<String> structuresToLook)
    {
        super(structuresToLook);
        this.mConfidence = confidence;
        this.mMinOccurrences = minOccurrences;
        this.mDefaultAction = defaultAction;
    }

    @Override
    public List<SuggestedRule> getSuggestedRules()
    {
        final List<SuggestedRule> suggestions = new ArrayList<SuggestedRule>();
        if (LocalService.getAppContext() == null || getIdentifier() == null) {
            return suggestions;
        }
        final List<Snapshot> snapshots = SnapshotService.getInstance(LocalService.getAppContext())
                .getSnapshots(getIdentifier());

        // Condition of each combination, in order of first appearance, with its count.
        final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (Snapshot snapshot : snapshots) {
            final String condition = toCondition(snapshot.getValues());
            if (condition != null) {
                final Integer count = counts.get(condition);
                counts.put(condition, count == null ? 1 : count + 1);
            }
        }

        final List<Map.Entry<String, Integer>> combinations = new ArrayList<Map.Entry<String, Integer>>(
                counts.entrySet());
        Collections.sort(combinations, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(final Map.Entry<String, Integer> a, final Map.Entry<String, Integer> b)
            {
                return b.getValue() - a.getValue();
            }
        });
        for (Map.Entry<String, Integer> combination : combinations) {
            final int occurrences = combination.getValue();
            final float confidence = (float) occurrences / snapshots.size();
            if (occurrences < mMinOccurrences || confidence < mConfidence) {
                continue;
            }
            try {
                final Rule rule = new Rule(getIdentifier() + " suggestion " + (suggestions.size() + 1),
                        "Held in " + occurrences + " of " + snapshots.size() + " snapshots",
                        combination.getKey(), mDefaultAction == null ? null : mDefaultAction.getActions());
                suggestions.add(new SuggestedRule(rule, combination.getKey(), occurrences, confidence));
            } catch (IllegalArgumentException e) {
                // A value that can not be written as a condition gives no suggestion.
                continue;
            }
        }
        return suggestions;
    }

    /**
     * @return the condition matching the snapshot's values of all the structures, or null if one
     * is missing or can not be written as a literal
     */
    private String toCondition(final Map<String, Object> values)
    {
        final StringBuilder condition = new StringBuilder();
        for (String structure : getStructures()) {
            final Object value = values.get(structure);
            final String literal;
            if (value instanceof String) {
                if (((String) value).contains("'")) {
                    return null;
                }
                literal = "'" + value + "'";
            } else if (value instanceof Number || value instanceof Boolean) {
                literal = value.toString();
            } else {
                return null;
            }
            if (condition.length() > 0) {
                condition.append(" AND ");
            }
            condition.append(structure).append(" == ").append(literal);
        }
        return condition.toString();
    }
}
