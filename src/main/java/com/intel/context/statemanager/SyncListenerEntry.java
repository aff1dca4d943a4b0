/*
 * Pairs a sync listener, which follows every state update, with the Looper of the thread that
 * registered it, so StateManager can post updates back to that thread or call the listener
 * directly when the looper is null. Equality over both fields stops duplicate registrations.
 */
package com.intel.context.statemanager;

import android.os.Looper;

public final class SyncListenerEntry {
	private StateVectorListener syncListener = null;
	private Looper looper = null;

	public SyncListenerEntry(StateVectorListener syncListener,
			Looper looper) {
		this.syncListener = syncListener;
		this.looper = looper;
	}

	public final StateVectorListener getSyncListener() {
		return syncListener;
	}

	public final Looper getLooper() {
		return looper;
	}

	/**
	 * Example: a listener hash of 10 and a looper hash of 5 give (10 + 961) * 31 + 5 = 30106; two
	 * nulls give 31.
	 */
	public final int hashCode() {
		int result;
		if (syncListener != null) {
			result = syncListener.hashCode() + 961;
		} else {
			result = 31;
		}
		return looper != null ? result * 31 + looper.hashCode() : result;
	}

	public final boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (this == obj)
			return true;
		if (getClass() != obj.getClass())
			return false;
		if (!(obj instanceof SyncListenerEntry))
			return false;

		SyncListenerEntry other = (SyncListenerEntry) obj;

		// Null must match null in both fields, so one listener added from two threads is kept
		// twice.
		if ((syncListener == null && other.syncListener != null)
				|| (other.syncListener == null && syncListener != null))
			return false;
		if ((looper == null && other.looper != null)
				|| (other.looper == null && looper != null))
			return false;

		if (syncListener != null && !syncListener.equals(other.syncListener)) {
			return false;
		} else if (looper != null && !looper.equals(other.looper)) {
			return false;
		}

		return true;
	}
}
