package com.intel.context.provider.audio;

/**
 * Java face of the native audio classifier in libClassifier, which AlternativeAudioProvider loads
 * before building one. Each classify call takes one frame of 8 kHz samples, split into chunks; the
 * read methods copy out the results of the last call.
 */
public class Classifier {

	/**
	 * Native classifier state, made from the model files by init.
	 */
	private long handle;

	/**
	 * @param modelDir directory holding the installed model files
	 * @param chunks number of chunks each frame is split into
	 * @param features number of features of each class model
	 */
	public Classifier(String modelDir, int chunks, int features) {
		handle = init(modelDir, chunks, features);
	}

	private native long init(String modelDir, int chunks, int features);

	/**
	 * @return the number of chunks of the frame that hold speech
	 */
	public native int classify(short[] frame);

	/**
	 * Copies one raw score per model class into scores.
	 */
	public native void readScores(float[] scores);

	/**
	 * Copies the pitch found in each chunk, in Hz (0 where none), into pitches.
	 */
	public native void readPitches(float[] pitches);

	/**
	 * Copies the result of each chunk (1 speech, 0 not) into results.
	 */
	public native void readChunkResults(int[] results);
}
