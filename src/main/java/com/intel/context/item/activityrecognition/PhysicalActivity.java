package com.intel.context.item.activityrecognition;

import com.google.gson.annotations.SerializedName;

/**
 * Class to wrap different physical activities detected by Activity Recognition,
 * acts as a container class to allow holding different types of activities and 
 * specifying their probability in a set.  
 */
public final class PhysicalActivity {
	
	@SerializedName("name")
	private ActivityName mName;
	
	@SerializedName("probability")
	private Integer mProbability;

	/**
	 * Both values go through the setters, so a null name fails here with IllegalArgumentException
	 * before the object is usable.
	 */
	public PhysicalActivity(ActivityName name, int probability) {
		setActivity(name);
		setProbability(probability);
	}
		
	/**
	 * Get the ActivityName of this physical activity.
	 */
	public final ActivityName getActivity() {
		return mName;
	}
	
	/**
	 * Set the ActivityName of this physical activity. 
	 * @throws IllegalArgumentException if name is null
	 */
	public final void setActivity(ActivityName name) {
		if (name == null) {
			throw new IllegalArgumentException("Activity parameter 'name' can not be null");
		}
		
		mName = name;
	}
	
	/**
	 * Get the probability of this physical activity
	 */
	public final int getProbability() {
		return mProbability;
	}
	
	/**
	 * Set the probability of this physical activity.
	 */
	public final void setProbability(int probability) {
		// Any int is stored as given. Negative values and values above 100 are not rejected.
		mProbability = probability;
	}

}
