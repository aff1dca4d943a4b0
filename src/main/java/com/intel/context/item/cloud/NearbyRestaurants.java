package com.intel.context.item.cloud;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.cloud.nearbyrestaurants.Restaurant;

import java.util.List;

/**
 **********************************************************************************************************************************************************************
 * Cloud Context class describing a set of nearby Restaurants.
 * 
 * Variables:
 * - Mandatory
 * 	restaurants		contains set of nearby restaurants 
 * 
 * - NearbyRestaurants extends Cloud Item so its context type is "urn:x-intel:context:type:location:nearby:restaurants"
 * 
 * @see Restaurant		Object containing single restaurants data
 * @see CloudItem		Base class
 *
 */
public final class NearbyRestaurants extends CloudItem {
	
	@SerializedName("restaurants")
	private List<Restaurant> mRestaurants = null;
	
	/**
	 * Create a Nearby Restaurants Cloud Item with given restaurants
	 * 
	 * @param restaurants is a list of restaurants. 
	 */
	public NearbyRestaurants(List<Restaurant> restaurants) {
		setRestaurants(restaurants);
	}
	
	/**
	 * Get the list of restaurants
	 * @return list of Restaurant objects
	 */
	public final List<Restaurant> getRestaurants() {
		return mRestaurants;
	}
	
	/**
	 * Set the restaurants of this NearbyRestaurants object
	 * 
	 * @param restaurants possibilties of restaurants, can not be null. 
	 */
	public final void setRestaurants(List<Restaurant> restaurants) {
		if (restaurants == null) {
			throw new IllegalArgumentException("restaurants can't be null");
		}
		
		// The list object itself is stored. Later add calls change the caller's list, and the
		// caller's own changes show up here.
		mRestaurants = restaurants; 
	}
	
	/**
	 * Add a Restaurant to the set of restaurants.
	 * 
	 * @param restaurant to be added.
	 * 		@note a restaurant is added only if no such restaurant exists in the set.
	 */
	public final void add(Restaurant restaurant) {
		// Duplicates are judged by Restaurant.equals, and each call scans the whole list. If the
		// stored list cannot be modified, add throws UnsupportedOperationException.
		if (!mRestaurants.contains(restaurant))
			mRestaurants.add(restaurant);
	}

	@Override
	public final String getContextType() {
		return "urn:x-intel:context:type:location:nearby:restaurants";
	}
	
}
