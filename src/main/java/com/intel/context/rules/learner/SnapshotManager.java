/*
 * Defines per-classifier snapshot handling: starting and stopping monitoring of a set of
 * structures, persisting the states collected on each rule evaluation, and reading back or
 * deleting stored snapshots.
 */
package com.intel.context.rules.learner;

import com.intel.context.rules.engine.evaluator.ContextState;
import com.intel.context.rules.engine.state.StateCollectorFactory;
import com.intel.context.rules.learner.snapshot.Snapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *  interface defining services for managing snapshots.
 *
 */
public interface SnapshotManager
{
	public abstract void startMonitoring(
			String classifierId, List<String> structures, boolean enableForLearnedRule);

	public abstract void stopMonitoring(String classifierId);

	public abstract ArrayList<Snapshot> getSnapshots(String classifierId);

	public abstract int clearSnapshots(String classifierId);

	public abstract void saveSnapshot(
			String classifierId, Map<String,ContextState> collectedStates);

	/**
	 * Monitors call this to get the factory that creates their state collectors.
	 */
	public abstract StateCollectorFactory getRulesEngine();

}
