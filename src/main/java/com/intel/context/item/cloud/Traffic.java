package com.intel.context.item.cloud;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.cloud.traffic.Incident;

import java.util.ArrayList;
import java.util.List;

/**
 **********************************************************************************************************************************************************************
 * Cloud Context class describing a detected Traffic information.
 * 
 * Variables:
 * 	incidents		Incidents
 * 
 * - Traffic extends Cloud Item so its context type is "urn:x-intel:context:type:location:nearby:traffic"
 * 
 * @see CloudItem		Base class
 *
 */
public final class Traffic extends CloudItem {
	
	@SerializedName("incidents")
	private List<Incident> mIncidents = null;
	
	/**
	 * Create a Traffic Cloud Item instance with ArrayList of incidents
	 * @param incidents a list of incident objects. 
	 */
	public Traffic(ArrayList<Incident> incidents) {
		// The constructor takes an ArrayList, while setIncidents accepts any List.
		setIncidents(incidents);
	}
	
	/**
	 * Get the set of incidents for this traffic item.
	 * @return incidents
	 */
	public final List<Incident> getIncidents() {
		return mIncidents;
	}
	
	
	/**
	 * @param incidents a list of incident objects. 
	 * 			@note incidents can not be null. 
	 */
	public final void setIncidents(List<Incident> incidents) {
		if (incidents == null) {
			throw new IllegalArgumentException("incidents can't be null.");
		}
		
		// The given list itself is stored, so add changes the caller's list as well.
		mIncidents = incidents;
	}
	
	/**
	 * Add an incident to the set of incidents
	 * @param incident an incident object that is to be added to the set of incidents. 
	 * 			@note only unique objects are added to the list
	 */
	public final void add(Incident incident) {
		// Uniqueness relies on Incident.equals, with a linear scan per call. If the stored list
		// cannot be modified, add throws UnsupportedOperationException.
		if (!mIncidents.contains(incident))
			mIncidents.add(incident);
	}

	@Override
	public final String getContextType() {
		return "urn:x-intel:context:type:location:nearby:traffic";
	}
	
}
