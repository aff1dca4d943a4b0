package com.intel.context.rules.learner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the classifiers' logic: it holds the learner identifier and the structures (state names
 * such as "battery.level") the classifier learns from, and registers itself under the identifier
 * so that {@link ClassifierController} can monitor those structures.
 */
public abstract class ClassifierHelper
{
    private static final Map<String, ClassifierHelper> HELPERS = new HashMap<String, ClassifierHelper>();

    private String mIdentifier;
    private final List<String> mStructures;

    protected ClassifierHelper(final List<String> structures)
    {
        this.mStructures = structures;
    }

    public void setIdentifier(final String identifier)
    {
        synchronized (HELPERS) {
            HELPERS.put(identifier, this);
        }
        this.mIdentifier = identifier;
    }

    public String getIdentifier()
    {
        return mIdentifier;
    }

    public List<String> getStructures()
    {
        return mStructures;
    }

    public abstract List<SuggestedRule> getSuggestedRules();

    /**
     * @return the helper registered under the identifier, or null
     */
    static ClassifierHelper forIdentifier(final String identifier)
    {
        synchronized (HELPERS) {
            return HELPERS.get(identifier);
        }
    }
}
