/*
 * Mutable box for one context type's current state item, kept per type by StateManager.
 */
package com.intel.context.statemanager;

import com.intel.context.item.Item;

public class ItemHolder {
	private StateMarker marker = null;// Not in use.
	private Item item = null;

	public void setItem(Item item) {
		this.item = item;
	}

	public Item getItem() {
		return this.item;
	}
}
