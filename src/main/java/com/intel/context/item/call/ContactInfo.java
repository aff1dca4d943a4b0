package com.intel.context.item.call;

import com.google.gson.annotations.SerializedName;

/**
 * Container class for Contact Information
 */
public class ContactInfo {

	/**
	 * This field is package-private, so same-package code can assign it without the null check in
	 * setName.
	 */
	@SerializedName("name")
	String mName;
	
	/**
	 * A null name fails here with IllegalArgumentException. An empty string is accepted.
	 */
	public ContactInfo(String name) {
		setName(name);
	}
	
	/**
	 * @param name Name of the Contact/Caller. 
	 * 			@note name can not be null
	 */
	public final void setName(String name) {
		if (name == null) {
			throw new IllegalArgumentException("contactInfo 'name' parameter can not be null");
		}
		
		mName = name;
	}
	
	/**
	 * Get the name of the Contact/Caller.
	 */
	public final String getName() {
		return mName;
	}
	
}
