package com.intel.context.statemanager;

import com.intel.context.item.ContextType;
import com.intel.context.sensing.ContextTypeListener;

/**
 * In StateManager, entries are matched by listener and registering looper, so removal must come
 * from a thread with the same looper. Sync listeners have no removal method.
 */
public interface ListenerRegistry {


	/**
	 * API to add and remove listeners.
	 */
	
	
	/**
	 * Add a listener to receive notifications for a context 
	 * type. 
	 * 
	 * @param type ContextType type to select an item.
	 * @param listener ContextTypeListener to receive events and errors.
	 */
	void addListener(ContextType type, ContextTypeListener listener);

	/**
	 * Remove a listener from receiving updates and errors for a subscribed Item.
	 * 
	 * @param listener ContextTypeListener to remove.
	*/
	void removeListener(ContextTypeListener listener);

	
	/**
	 * Add a listener that follows every state update. 
	 * 
	 * @param syncListener StateVectorListener to be notified whenever a state item is updated.
	 */
	void addSyncListener(StateVectorListener syncListener);

}
