package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.audioclassification.Audio;
import com.intel.context.item.audioclassification.AudioType;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * An instance of this class represents an audio classification.
 * <p>
 * An audio item is created with a list of {@link Audio} objects. More
 * elements can be added using {@link #addAudio(AudioType, int)} method.
 * <p>
 * An audio classification has a list of pairs of audio type and a weight
 * value. The weight is a relative measure of this audio type in heterogeneous
 * audio environments. Audio can be added or replaced in the list with
 * {@link #addAudio(AudioType, int)} method.
 * <p>
 * AudioClassification is a state item.
 * 
 * @see AudioType
 */
public final class AudioClassification extends Item {

	@SerializedName("audio")
	private List<Audio> mAudio;

	/**
	 * Initializes a newly created AudioClassification object so that represents
	 * the specified list of pairs of audio type and possibility value.
	 * <p>
	 * The list must not be null.
	 * 
	 * @param audios
	 *            the list of object {@link Audio} to set. Using null value
	 *            returns exception {@link IllegalArgumentException}.
	 * 
	 * @exception IllegalArgumentException
	 *                Throws the exception if the argument 'audios' is null.
	 */
	public AudioClassification(List<Audio> audios) {
		setAudio(audios);
	}

	/**
	 * Adds or replaces an audio type to the audio list.
	 * 
	 * @param name
	 *            name of audio type.
	 * @param probability
	 *            possibility of the audio type value to assign.
	 */
	public final void addAudio(AudioType name, int probability) {
		// Replace-or-append keyed by equals on the audio type; only the first entry with a
		// matching type is updated.
		for (Audio current : mAudio) {
			if (current.getName().equals(name)) {
				current.setProbability(probability);
				return;
			}
		}
		Audio mAudio2 = new Audio(name, probability);
		// Appending needs a list that supports add; an unmodifiable list set earlier makes this
		// throw UnsupportedOperationException.
		mAudio.add(mAudio2);
	}

	/**
	 * Set the list of audios for the AudioClassification object instance.
	 * 
	 * @param audios
	 *            the list of object {@link Audio} to set.
	 * 
	 * @exception IllegalArgumentException
	 *                Throws the exception if the argument 'audios' is null.
	 */
	public final void setAudio(List<Audio> audios) {
		if (audios == null)
			throw new IllegalArgumentException("AudioClassification 'audio' parameter can not be null");
		// Stored by reference, not copied, so addAudio writes into the caller's list.
		mAudio = audios;
	}

	/**
	 * @return the list of audios of a AudioClassification object.
	 */
	public final List<Audio> getAudio() {
		return mAudio;
	}

	/**
	 * Returns the audio with the highest probability value in the audio list.
	 * 
	 * @return the {@link Audio} with the highest probability.
	 * 
	 * @exception NoSuchElementException
	 *                Throws the exception if the audio list is empty.
	 */
	public final Audio getMostProbableAudio() {

		// Unlike ActivityRecognition, which returns a NONE placeholder, an empty list here is an
		// error.
		if (mAudio.size() == 0) {
			throw new NoSuchElementException("Audio list is empty");
		}
		// Initialize the audio environment
		Audio maxAudio = mAudio.get(0);

		for (Audio current : mAudio) {
			// Strict comparison, so ties keep the earlier entry: with two entries at 40 the first
			// is returned. The element itself is returned, so changing it changes the list.
			if (current.getProbability() > maxAudio.getProbability()) {

				maxAudio = current;
			}
		}

		return maxAudio;
	}

	/**
	 * @see ContextType#AUDIO
	 */
	@Override
	public final String getContextType() {
		return ContextType.AUDIO.getIdentifier();
	}
}
