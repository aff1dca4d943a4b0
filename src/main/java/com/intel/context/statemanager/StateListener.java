package com.intel.context.statemanager;

import com.intel.context.error.ContextError;
import com.intel.context.item.Item;

/**
 * updateState stores the item and then notifies listeners; notifyError only notifies listeners of
 * the error's type.
 */
public interface StateListener extends ListenerRegistry {


	/**
	 * API for services to notify events to their listeners.
	 */
	
	/**
	 * Update current state. 
	 * 
	 * @param item 
	 * 			Item received. 
	 * */
	void updateState(Item item);

	/**
	 * Notify error to listeners. 
	 * 
	 * @param error 
	 * 			ContextError received.
	 */
	void notifyError(ContextError error);

}
