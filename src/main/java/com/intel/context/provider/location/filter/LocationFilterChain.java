package com.intel.context.provider.location.filter;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * The Chain of Responsibility pattern is a wrapper that allows to put in series
 * different LocationFilter objects in order to apply different approaches to
 * get the best location.<br>
 * 
 * @see LocationFilter
 */
public class LocationFilterChain {
	// the list of filter present in the chain.
	private List<LocationFilter> filters = new ArrayList<LocationFilter>();

	/**
	 * Add a new LocationFilter object to the chain.
	 *
	 * @param filter New LocationFilter object.
	 */
	public void addFilter(LocationFilter filter) {
		// Filters keep state, so adding the same filter twice would compare a location against
		// itself.
		if (filters.contains(filter)) return;
		filters.add(filter);
	}

	/**
	 * In order to check if an object is valid we check against all the filters
	 * in the chain.<br>
	 * If at least one filter reject the object even the complete chain must
	 * report it.
	 *
	 * @param location The new location object.
	 * @return <code>true</code> if the <code>location</code> has been
	 * rejected by at least one of the filters present in the chain.
	 */
	public boolean isRejected(Location location) {
		// Checking stops at the first rejection, so later filters neither see the location nor
		// update their state. An empty chain rejects nothing.
		for (LocationFilter filter : filters) {
			if (!filter.accept(location)) return true;
		}

		return false;
	}
}
