package com.intel.context.strategy;

import android.util.Log;

import com.intel.aware.awareservice.client.AwareClientUtils;

/**
 * Provider Entry (Data-Object) for retrieving provider configuration from xml file 
 * @description
 * This class represent a Provider element at builtinproviders.xml<br>
 * It holds the context type of that provider, looked up by its field name, and the
 * PushToCloudSensing flag of the entry
 *
 */
public final class ProviderEntry {  
	private static final String LOG_TAG = "com.intel.context.b.a.a";
	private String contextType = null;
	private Boolean pushToCloudSensing = false;
	
	/**
	 * Gets context type
	 * @return context type
	 */
	public final String getContextType(){
		return contextType;
	}
	
	/**
	 * Load context type from field idenifier, where field identifier corresponds to the context type static field value
	 * @param field_identifier context type field identifier
	 */
	public final void loadContextType(String field_identifier){
		try {
			// Reads the public static field named field_identifier on ContextType. The field must
			// be static because get is called with null. On any failure contextType keeps its
			// previous value, which is null for a new entry.
			contextType = Class.forName("com.intel.context.item.ContextType").getField(field_identifier).get(null).toString();
		} catch (Exception e) {
			// These reflection failures usually mean a misspelled name in the xml, so they get the
			// extra hint. Every exception still reaches logError and is not rethrown.
			if(
			      e instanceof ClassNotFoundException
			      |
			      e instanceof SecurityException
			      |
			      e instanceof NoSuchFieldException
			      |
			      e instanceof IllegalArgumentException
			      |
			      e instanceof IllegalAccessException
			  ){
				Log.e(LOG_TAG, "Please check the provider name in builtinproviders xml");
			}
			AwareClientUtils.logError(e.getMessage());
		}
	}
	
	/**
	 * Set push to cloud sensing 
	 * @param bool true to push the entry to cloud sensing
	 */
	public final void setPushToCloudSensing(Boolean bool){
		pushToCloudSensing = bool;
	}
	
	/**
	 * Indication whether to push entry to cloud sensing
	 * @return true if to push entry to cloud sensing else otherwise
	 */
	public final boolean isPushToCloudSensing(){
		// The Boolean is unboxed here, so a null passed to setPushToCloudSensing makes this call
		// throw NullPointerException.
		return pushToCloudSensing;
	}	
}
