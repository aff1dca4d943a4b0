package com.intel.context.item.cloud;

import com.google.gson.annotations.SerializedName;

/**
 **********************************************************************************************************************************************************************
 * Cloud Context class describing a Geographic location.
 * 
 * Variables:
 * - Mandatory
 * 	continent		e.g. Asia, Europe, America
 *  country
 * 	countryCode		country code e.g. US, GB 
 * 
 * - Optional
 * 	city
 * 
 * @see CloudItem		Base class
 *
 */
public final class Geographic extends CloudItem {
	
	@SerializedName("continent")
	private String mContinent = null;
	
	@SerializedName("country")
	private String mCountry = null;
	
	@SerializedName("city")
	private String mCity = null;
	
	@SerializedName("countryCode")
	private String mCountryCode = null;
	
	/**
	 * Create a Geographic Cloud Item with given continent, country, countryCode
	 */
	public Geographic(String continent, String country, String countryCode) {
		// continent, country and countryCode must be non-null. City is optional and stays null
		// until setCity is called.
		setContinent(continent);
		setCountry(country);
		setCountryCode(countryCode);
	}
	
	/**
	 * Get the continent of this location.
	 * @return continent as a String e.g. Asia
	 */
	public final String getContinent() {
		return mContinent;
	}
	
	/**
	 * Get the country of this location.
	 * @return country as a String
	 */
	public final String getCountry() {
		return mCountry;
	}
	
	/**
	 * Get the countryCode of this location.
	 * @return countryCode as a String e.g. US
	 */
	public final String getCountryCode() {
		return mCountryCode;
	}
	
	/**
	 * Get the city of this location.
	 * @return city as a String, or null if unavailable
	 */
	public final String getCity() {
		return mCity;
	}
	
	/**
	 * Set the locations city
	 * @param city is a String representation of the city, can be null.
	 */
	public final void setCity(String city) {
		// Passing null clears the city, and getCity then returns null.
		mCity = city;
	}
	
	/**
	 * @param continent corresponding to this location
	 * 			@note continent can not be null
	 */
	public final void setContinent(String continent) {
		
		if (continent == null) {
			throw new IllegalArgumentException("continent can't be null");
		}
		
		mContinent = continent;
	}
	
	/**
	 * @param country corresponding to this location
	 * 			@note country can not be null
	 */
	public final void setCountry(String country) {
		
		if (country == null) {
			throw new IllegalArgumentException("country can't be null");
		}
		
		mCountry = country;
	}
	
	/**
	 * @param countryCode corresponding to this location
	 * 			@note countryCode can not be null
	 */
	public final void setCountryCode(String countryCode) {
		
		// No length or case check is done: "US", "us" and "USA" are all stored as given.
		if (countryCode == null) {
			throw new IllegalArgumentException("countryCode can't be null");
		}
		
		mCountryCode = countryCode;
	}

	@Override
	public final String getContextType() {
		// Fixed for the class, so every Geographic reports this same context type.
		return "urn:x-intel:context:type:location:geographic";
	}
	
}
