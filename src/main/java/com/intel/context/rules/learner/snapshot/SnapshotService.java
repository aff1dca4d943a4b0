package com.intel.context.rules.learner.snapshot;

import android.content.Context;

import com.intel.context.exception.RulesException;
import com.intel.context.rules.engine.evaluator.ContextState;
import com.intel.context.rules.engine.evaluator.ValueType;
import com.intel.context.rules.engine.state.StateCollectorFactory;
import com.intel.context.rules.learner.SnapshotManager;
import com.intel.util.RulesEngineProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Calls services for creating Collector and Persistence layers, to take and save snapshots
 *
 */

public final class SnapshotService implements SnapshotManager {
	public static final String TAG = "RulesLearner";

	private Context context;
	private StateCollectorFactory engine;

	private HashMap<String, SnapshotMonitor> monitors;

	/**
	 * Lazily created singleton; the Context from the first getInstance call is kept.
	 */
	private static SnapshotService instance;

	private SnapshotService(Context myContext)
	{
		this.context = myContext;
		this.engine = RulesEngineProvider.getRulesEngine();

		monitors = new HashMap<String, SnapshotMonitor> ();
	}

	public static SnapshotManager getInstance(Context classicContext)
	{
		if (instance == null) {
			instance = new SnapshotService(classicContext);
		}

		return instance;
	}

	@Override
	public final synchronized void startMonitoring(String classifierID, List<String> structures, boolean enableForLearnedRule)
	{
		// The first registration wins; its structures and enable flag stay in effect.
		if (this.monitors.containsKey(classifierID))
		{
			//the classifier is already registered
			return;
		}

		SnapshotMonitor monitor = new SnapshotMonitor(this, classifierID, structures);
		monitor.start(enableForLearnedRule);

		// saveSnapshot drops snapshots for ids missing from this map, so none are stored until
		// this put has run.
		this.monitors.put(classifierID, monitor);


	}

	@Override
	public final synchronized void stopMonitoring(String classifierID)
	{
		SnapshotMonitor monitor = this.monitors.get(classifierID);

        if (monitor != null)
        {
            // The monitor is stopped before it is unregistered.
            monitor.stop();

            this.monitors.remove(classifierID);
        }
	}

	@Override
	public final synchronized ArrayList<Snapshot> getSnapshots(String classifierId)
	{
		SnapshotDatabase db = SnapshotDatabase.getInstance(this.context);
		return db.getSnapshots(classifierId);
	}

	@Override
	public final synchronized int clearSnapshots(String classifierId)
	{
		SnapshotDatabase db = SnapshotDatabase.getInstance(this.context);
		return db.clearSnapshots(classifierId);
	}

	/**
	 * Saves only the structures the monitor was created with, keyed "contextType.member", e.g.
	 * "location.lat". Context types missing from collectedStates are skipped.
	 */
	@Override
	public final synchronized void saveSnapshot(String classifierId, Map<String,ContextState> collectedStates)
	{

		SnapshotMonitor monitor = this.monitors.get(classifierId);

		if (monitor == null)
		{
			return;
		}

		/* build a flat Map<String, Object> from the collected states to save it to DB */

		HashMap<String, Object> snapshot = new HashMap<String, Object>();

		//iterate structures at monitor object
		for (Map.Entry<String, ArrayList<String>> entry : monitor.getStructures().entrySet())
		{

			if (!(collectedStates.containsKey(entry.getKey()))) //if the contextType (key) is not found at the map of collected states gathered by the engine (during learning)
			{
				//skip to next context type
		    	continue;
			}

			ContextState state = collectedStates.get(entry.getKey()); //should be okay since we already verified if key exists

			// A key can be present with a null value, so this check is needed as well as
			// containsKey.
			if (state == null)
			{
				//skip to next context type
		    	continue;
			}

			for (String sMember : entry.getValue())
			{
				try {

					Object structValue = null;
					ValueType valueType = state.getValueType(sMember);
					switch (valueType) {
					case BOOLEAN:
						structValue = (Boolean) state.getValue(sMember);
						break;
					case INTEGER:
						structValue = (Integer) state.getValue(sMember);
						break;
					case DOUBLE:
						structValue = (Double) state.getValue(sMember);
						break;
					case STRING:
						// Strings are stored through toString rather than by a cast.
						structValue = state.getValue(sMember).toString();
						break;
					case DATE:
						structValue = (Date) state.getValue(sMember);
						break;
					// structValue stays null here and is still put under its key.
					default:
						break;
					}

					//add the value to snapshot Map using a key we know will be findable at collectedStates
					snapshot.put(entry.getKey()+"."+sMember, structValue);

				} catch (RulesException e) {
					continue;
				}



			}
		}

		// Written even if every structure was skipped, giving an empty snapshot row.
		SnapshotDatabase db = SnapshotDatabase.getInstance(this.context);
		db.saveSnapshot(classifierId, snapshot);

	}


	@Override
	public final StateCollectorFactory getRulesEngine()
	{
		// The engine obtained from RulesEngineProvider when the singleton was built.
		return this.engine;
	}

}
