/*
 * Pairs a context-type listener with the Looper of the thread that registered it, so StateManager
 * can post notifications back to that thread, or call the listener directly when the looper is
 * null. Value equality over both fields lets list lookups reject duplicate registrations.
 */
package com.intel.context.statemanager;

import android.os.Looper;

import com.intel.context.sensing.ContextTypeListener;

public final class ListenerEntry {
	private ContextTypeListener listener = null;
	private Looper looper = null;

	public ListenerEntry(ContextTypeListener listener, Looper looper) {
		this.listener = listener;
		this.looper = looper;
	}

	public final ContextTypeListener getListener() {
		return listener;
	}

	public final Looper getLooper() {
		return looper;
	}

	/**
	 * For example, a listener hash of 10 and a looper hash of 5 give (10 + 961) * 31 + 5 = 30106;
	 * two nulls give 31.
	 */
	public final int hashCode() {
		int result;
		if (listener != null) {
			result = listener.hashCode() + 961;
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
		if (!(obj instanceof ListenerEntry))
			return false;

		ListenerEntry other = (ListenerEntry) obj;

		// Null must match null in both fields, so the same listener added from two threads gives
		// two distinct entries.
		if ((listener == null && other.listener != null)
				|| (other.listener == null && listener != null))
			return false;
		if ((looper == null && other.looper != null)
				|| (other.looper == null && looper != null))
			return false;

		if (listener != null && !listener.equals(other.listener)) {
			return false;
		} else if (looper != null && !looper.equals(other.looper)) {
			return false;
		}
		return true;
	}
}
