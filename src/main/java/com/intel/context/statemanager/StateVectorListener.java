package com.intel.context.statemanager;

import com.intel.context.item.Item;

/**
 * Receives every state item the state manager stores, whatever its context type.
 */
public interface StateVectorListener {

	/**
	 * @param item the new state item
	 */
	void updateState(Item item);
}
