package com.intel.context.item.audioclassification;

import com.google.gson.annotations.SerializedName;

import java.util.NoSuchElementException;

/**
 * Container class for Audio detected by Audio Content Recognition.
 * intel.audioClassification object wraps a name (type of audio) and a probability.
 * name parameter can not be null.
 */
public class Audio {

	@SerializedName("name")
	private AudioType mName;
	
	@SerializedName("probability")
	private Integer mProbability;
		
	/**
	 * Create a Audio with given name and probability  
	 * @param name AudioType instance. 
	 * @param probability probability of being correct. 
	 */
	public Audio(AudioType name, int probability) {
		// Construction routes through the final setters, so a null name throws
		// IllegalArgumentException and no Audio exists with an empty name.
		setName(name);
		setProbability(probability);
	}
	
	/**
	 * Set the AudioType name of this Audio
	 * @param name AudioType instance, can not be null
	 */
	public final void setName(AudioType name) {
		if (name == null) {
			throw new IllegalArgumentException("AudioClassification parameter 'name' can not be null");
		}
		
		mName = name;
	}
	
	/**
	 * Set the probability of this Audio being correct. 
	 * @param probability probability of being correct.
	 */
	public final void setProbability(int probability) {
		// No range check is done, so any int is kept.
		mProbability = probability;
	}

	/**
	 * Get the Audio Name.
	 * @throws NoSuchElementException if name is not available
	 */
	public final AudioType getName() {
		// The constructor and setName never store null, so this throws only for a field left empty
		// by other means.
		if (mName == null) {
			throw new NoSuchElementException("Audio Name Unavailable");
		}
		return mName;
	}
	
	/**
	 * @return Probability of being correct.
	 * @throws NoSuchElementException if probability is not available
	 */
	public final int getProbability() {
		if (mProbability == null) {
			throw new NoSuchElementException("Probability Unavailable");
		}
		return mProbability;
	}

}
