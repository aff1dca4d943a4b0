package com.intel.context;

import com.intel.context.exception.RuleLearnerException;
import com.intel.context.rules.learner.ClassifierController;
import com.intel.context.rules.learner.IClassifier;
import com.intel.context.rules.learner.SuggestedRule;

import java.util.List;

/**
 * Rule learner catches the current context states and suggests rules based on
 * these states. The rule learner uses a {@link IClassifier} that contains the
 * logic of suggesting rules.
 */
public final class RuleLearner {
    
    private String identifier;
    private String description;
    private IClassifier classifier;

    /**
     * Constructor.
     * 
     * @param identifier The learner identifier
     * @param description The learner description
     * @param classifier The classifier for the learner
     */
    public RuleLearner(String identifier, String description, IClassifier classifier) {
        // The classifier is required, while identifier and description are stored unchecked.
        super();
        if (classifier == null) {
            throw new IllegalArgumentException("The classifier can not be null");
        }
        this.identifier = identifier;
        this.description = description;
        this.classifier = classifier;
        // The classifier receives the learner's identifier at construction, so both report the
        // same identifier.
        this.classifier.setIdentifier(identifier);
    }

    /**
     * @return the identifier
     */
    public final String getIdentifier() {
        return identifier;
    }

    /**
     * @return the description
     */
    public final String getDescription() {
        return description;
    }

    /**
     * @return the classifier
     */
    public final IClassifier getClassifier() {
        return classifier;
    }

    /**
     * Start the learner.
     * 
     * @param enableProvidersAutomatically if true, the required context types
     * are enabled automatically. By default, it is true
     * @throws RuleLearnerException if an error has occurred while starting to
     * learn rules
     */
    public final void start(Boolean enableProvidersAutomatically)
            throws RuleLearnerException {
        // A new controller is built per call and the learner passes itself, so the controller acts
        // on this learner's classifier and identifier.
        ClassifierController classifierController = new ClassifierController();
        classifierController.start(this, enableProvidersAutomatically);
    }

    /**
     * Start the learner, enabling the required context types automatically.
     * 
     * @throws RuleLearnerException if an error has occurred while starting to
     * learn rules
     */
    public final void start() throws RuleLearnerException {
        // Providers are enabled automatically unless the caller passes false.
        start(true);
    }

    /**
     * Stop the learner.
     * 
     * @throws RuleLearnerException if an error has occurred while stopping the
     * learner
     */
    public final void stop() throws RuleLearnerException {
        // Stop and reset go through a fresh controller too, identifying the learner by this
        // instance.
        ClassifierController classifierController = new ClassifierController();
        classifierController.stop(this);
    }

    /**
     * Reset the learner.
     * 
     * @throws RuleLearnerException if an error has occurred while resetting the
     * learner
     */
    public final void reset() throws RuleLearnerException {
        ClassifierController classifierController = new ClassifierController();
        classifierController.reset(this);
    }

    /**
     * Get the suggested rules, as provided by the classifier.
     * 
     * @return the suggested rules
     */
    public final List<SuggestedRule> getSuggestedRules() {
        // Delegates directly to the classifier; the learner keeps no list of its own.
        return classifier.getSuggestedRules();
    }
}
