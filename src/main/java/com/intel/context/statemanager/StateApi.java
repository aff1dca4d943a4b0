package com.intel.context.statemanager;

import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.sensing.GetItemCallback;
import com.intel.context.sensing.SetItemCallback;

/**
 * API for managing item states.
 */
public interface StateApi {

	/**
	 * Get the current state for a given context type. 
	 * 
	 * @param type 
	 * 			The context type with the state to obtain.
	 * @param callback
	 * 			Callback to obtain asynchronous result. 
	 * 			onResult will be notified with the item found, 
	 * 			onError will be notified with the error otherwise.		
	 * */
	void requestItem(ContextType type, GetItemCallback callback);
	
	/**
	 * Set the current state. 
	 * 
	 * @param item 
	 * 			The state item to be set.
	 * @param callback 
	 * 			A callback to notify completion (on success) or errors.
	 */
	void setItem(Item item, SetItemCallback callback);
	
	/**
	 * Get the current state.
	 * 
	 * @param type 
	 * 			The context type with the state to obtain.
	 * @return 
	 * 			The retrieved item can be null if not previously loaded into context.
	 */
	Item  getItem(ContextType type);
	
	/**
	 * Add a listener to receive notifications for a context type.
	 *
	 * @param type Context type to select an item.
	 * @param listener ContextTypeListener to receive events and errors.
	 */
	void addListener(ContextType type, ContextTypeListener listener);

	/**
	 * Remove a listener from receiving updates and errors for an item.
	 *
	 * @param listener ContextTypeListener to remove.
	 */
	 void removeListener(ContextTypeListener listener);
}
