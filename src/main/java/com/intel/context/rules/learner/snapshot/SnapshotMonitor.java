package com.intel.context.rules.learner.snapshot;

import android.util.Log;

import com.intel.context.exception.RulesException;
import com.intel.context.rules.engine.ProviderConductor;
import com.intel.context.rules.engine.evaluator.ContextState;
import com.intel.context.rules.engine.evaluator.Rule;
import com.intel.context.rules.engine.state.Collector;
import com.intel.context.rules.engine.state.RuleEvalListener;
import com.intel.context.rules.learner.SnapshotManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  The SnapshotMonitor allows to start/stop monitoring snapshots for a given classifier.
 *
 */

public final class SnapshotMonitor {

	/**
	 * Remembers the start() flag so stop() disables learned-rule sensing only when start() asked
	 * for it.
	 */
	private boolean enabled = true;
	private SnapshotManager manager;
	private String classifierId;
	private Collector collector;
	private HashMap<String, ArrayList<String>> structures;

	/**
	 * 
	 * @param classifierId : Id of the classifier for which snapshots are taken
	 * @param structures : list of structures that must be colected to be saved at Snapshots
	 */
	public SnapshotMonitor(SnapshotManager manager, String classifierId, List<String> structures)
	{

		this.manager = manager;
		this.classifierId = classifierId;

		// The collector receives the full "type.structure" names; the grouped map below decides
		// which values get saved.
		this.collector = this.manager.getRulesEngine().createCollector(structures);
		this.structures = groupStructures(structures);
	}
	
	/** Starts collector and sets a listener to do snapshots on onRuleEvaluated events
	 * 
	 * @param enableForLearnedRule whether to enable automatic context sensing as per the rules of the learned structure associated to the classifier or not.
	 */
	public final void start(boolean enableForLearnedRule)
	{
		enabled = enableForLearnedRule;
		
		try {
			// Captured so the anonymous listener can reach this monitor's fields.
			SnapshotMonitor self = this;
			this.collector.start(new RuleEvalListener() {
				
				@Override
				public final void onRuleEvaluated(Rule rule, Map<String, ContextState> tempcollectedStateMap) {

					//declare a variable to record all values collected in the snapshot
					Map<String, ContextState> collectedStateMap = new HashMap<String, ContextState>(); 

					for (Map.Entry<String, ContextState> state : tempcollectedStateMap.entrySet()) {
						
						// Keys are cut down to the context type so they match the keys of the
						// structures map. Keys sharing a type collapse into one entry, and the
						// last one wins.
						collectedStateMap.put(extractContextType(state.getKey()),state.getValue());
					}
							
					//we have the snapshot map built, send it back to SnapshotService
					self.manager.saveSnapshot(self.classifierId, collectedStateMap);
				}
			});
			
		} catch (RulesException e) {
			String msg = "Error trying to start collector for Snapshot Monitor associated with classifier "+this.classifierId+". "+e.getMessage();
        	Log.e(SnapshotService.TAG,"Error trying to start collector for Snapshot Monitor");
			// When the listener cannot be added, learned-rule sensing is not enabled either.
			this.enabled = false;
			throw new IllegalStateException(msg, e);
		}
		if (this.enabled)
		{
			try {
				ProviderConductor.getInstance().enableForLearnedRule(this.collector, this.classifierId);
			} catch (RulesException e) {
	        	Log.e(SnapshotService.TAG,"Error trying to enable automatic context sensing");
			}
		}
	}
	
	
	
    public final void stop()
    {
    	if (this.enabled)
    	{
    		// Sensing is disabled before the collector is stopped.
    		ProviderConductor.getInstance().disableForLearnedRule(this.collector, this.classifierId);
    	}
    	this.collector.stop();
    }
    
    public final HashMap<String, ArrayList<String>> getStructures()
    {
    	return this.structures;
    }
    
	
	/** builds a map of context type(key) to structure names(value)
	 * 
	 * @param structures : list of structures
	 */
	private HashMap<String, ArrayList<String>> groupStructures(List<String> structures)
	{
		HashMap<String, ArrayList<String>> result = new HashMap<String, ArrayList<String>>();
		
		for (String structure: structures)
		{
			String contextType = "";
			String structureName = "";
			
			//extract the contextType
			contextType = extractContextType(structure); 

			//extract the structure
			if (!(structure.length() > 0 && structure.contains(".")))
			{
				structureName = structure;
			}else{
				structureName = structure.substring(structure.indexOf(".") + 1, structure.length());
			}

			if (result.containsKey(contextType))
			{
				//key exists, add structure to list of structures
				result.get(contextType).add(structureName);

				continue;
			}

			//key does not exist
			ArrayList<String> structureList = new ArrayList<String>();
			structureList.add(structureName);
			result.put(contextType, structureList);
		}
		
		return result;
	}
	
	private static String extractContextType(String structure)
	{
		// An empty string or a name without a dot is returned unchanged.
		if (!(structure.length() > 0 && structure.contains(".")))
		{
			return structure;
		}else{
			return structure.substring(0,structure.indexOf("."));
		}
	}

}
