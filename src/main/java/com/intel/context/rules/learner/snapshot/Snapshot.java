package com.intel.context.rules.learner.snapshot;

import java.util.HashMap;

/**
 * The values of the learned structures at one moment, keyed "contextType.member", e.g.
 * "battery.level".
 */
public final class Snapshot {

	private final long timestamp;
	private final HashMap<String, Object> values;

	/**
	 * @param timestamp when the snapshot was taken, in ms since the epoch
	 * @param values the structure values
	 */
	public Snapshot(long timestamp, HashMap<String, Object> values)
	{
		this.timestamp = timestamp;
		this.values = values;
	}

	public final HashMap<String, Object> getValues()
	{
		return values;
	}
}
