package com.intel.context.item.cloud;

import com.google.gson.annotations.SerializedName;

/**
 **********************************************************************************************************************************************************************
 * Cloud Context class describing a specific a physical location.
 * 
 * Variables:
 * 	type 	Type of the location
 * 
 * 
 * @see CloudItem		Base class
 *
 */
public final class Place extends CloudItem {
	
	@SerializedName("type")
	private String mType;
	
	/**
	 * Create a Place Cloud Item with given type
	 * @param type is a String representing location's type 
	 * 		e.g type = "Brewery", "Pub", "School", "Hospital" etc. 
	 */
	public Place(String type) {
		setType(type);
	}
	
	/**
	 * Get the type of this location as a String  
	 * @return type 
	 */
	public final String getType() {
		return mType;
	}
	
	/**
	 * @param type represents the type of this location e.g "Pub"
	 * 			@note type can not be null
	 */
	public final void setType(String type) {
		// Only null is rejected, so an empty type string is kept.
		if (type == null) {
			throw new IllegalArgumentException("type parameter can't be null");
		}
		
		mType = type; 
	}

	@Override
	public final String getContextType() {
		// Fixed for the class, so every Place reports this same context type.
		return "urn:x-intel:context:type:location:place";
	}
	
}
