/*
 * Keeps one process-wide list of started learners and drives snapshot monitoring through the
 * SnapshotService of the local service's application context. start checks that the service runs,
 * that the learner is not listed and that its registered ClassifierHelper has structures, then
 * monitors them and lists the learner. stop unlists it and stops monitoring. reset clears its
 * snapshots whether or not it is started.
 */
package com.intel.context.rules.learner;

import com.intel.context.RuleLearner;
import com.intel.context.core.LocalService;
import com.intel.context.exception.RuleLearnerException;
import com.intel.context.rules.learner.snapshot.SnapshotService;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts, stops and resets rule learners: a started learner has the structures of its classifier
 * recorded in snapshots, from which the classifier suggests rules.
 */
public final class ClassifierController
{
    /**
     * Shared by every controller.
     */
    private static final List<RuleLearner> ACTIVE_LEARNERS = new ArrayList<RuleLearner>();

    public void start(final RuleLearner learner, final Boolean enableProvidersAutomatically)
            throws RuleLearnerException
    {
        // Holding the lock across the checks and the monitoring start keeps two starts of one
        // learner from both passing the contains check.
        synchronized (ACTIVE_LEARNERS) {
            if (LocalService.getInstance() == null) {
                throw new RuleLearnerException(
                        "The Sensing service is not started. Please start it and retry this operation.");
            }
            if (ACTIVE_LEARNERS.contains(learner)) {
                throw new RuleLearnerException("The learner " + learner.getIdentifier() + " is already started.");
            }
            ClassifierHelper helper = ClassifierHelper.forIdentifier(learner.getIdentifier());
            if (helper == null || helper.getStructures() == null || helper.getStructures().isEmpty()) {
                throw new RuleLearnerException("The classifier of the learner " + learner.getIdentifier()
                        + " has no structures to learn from.");
            }
            // A null flag counts as true, so providers are enabled automatically unless false is
            // passed.
            getSnapshotManager().startMonitoring(learner.getIdentifier(), helper.getStructures(),
                    enableProvidersAutomatically == null || enableProvidersAutomatically);
            ACTIVE_LEARNERS.add(learner);
        }
    }

    public void stop(final RuleLearner learner) throws RuleLearnerException
    {
        synchronized (ACTIVE_LEARNERS) {
            // remove reports whether the learner was listed, so an unstarted learner fails before
            // monitoring is touched.
            if (!ACTIVE_LEARNERS.remove(learner)) {
                throw new RuleLearnerException("The learner " + learner.getIdentifier() + " is not started.");
            }
            getSnapshotManager().stopMonitoring(learner.getIdentifier());
        }
    }

    /**
     * Drops the snapshots recorded for the learner, so it learns anew.
     */
    public void reset(final RuleLearner learner) throws RuleLearnerException
    {
        if (LocalService.getAppContext() == null) {
            throw new RuleLearnerException(
                    "The Sensing service is not started. Please start it and retry this operation.");
        }
        getSnapshotManager().clearSnapshots(learner.getIdentifier());
    }

    public static List<RuleLearner> getActiveLearners()
    {
        synchronized (ACTIVE_LEARNERS) {
            // A copy is returned so callers can iterate it without holding the lock or changing
            // the shared list.
            return new ArrayList<RuleLearner>(ACTIVE_LEARNERS);
        }
    }

    static SnapshotManager getSnapshotManager()
    {
        return SnapshotService.getInstance(LocalService.getAppContext());
    }
}
