/*
 * Runnable that carries one notification to a listener once it is posted to a Handler on the
 * registering thread's looper. Each constructor requires a non-null payload and sets either the
 * type listener or the sync listener. run then picks the callback from which fields are set.
 */
package com.intel.context.statemanager;

import com.intel.context.error.ContextError;
import com.intel.context.item.Item;
import com.intel.context.sensing.ContextTypeListener;

public final class ListenerNotifier implements Runnable {
	private ContextTypeListener listener = null;
	private StateVectorListener syncListener = null;
	private Item item = null;
	private ContextError error = null;

	public ListenerNotifier(ContextTypeListener listener, ContextError error) {
		if (error == null) {
			throw new IllegalArgumentException("Can not notify a null item.");
		}

		this.listener = listener;
		this.error = error;
	}

	public ListenerNotifier(ContextTypeListener listener, Item item) {
		if (item == null) {
			throw new IllegalArgumentException("Can not notify a null item.");
		}

		this.listener = listener;
		this.item = item;
	}

	public ListenerNotifier(
			StateVectorListener syncListener, Item item) {
		if (item == null) {
			throw new IllegalArgumentException("Can not notify a null item.");
		}

		this.syncListener = syncListener;
		this.item = item;
	}

	public final void run() {
		// A type listener gets the item if one was given, otherwise the error; with no type
		// listener, the item goes to the sync listener's updateState.
		if (listener != null) {
			if (item != null) {
				listener.onReceive(item);
			} else if (error != null) {
				listener.onError(error);
			}

		} else {
			syncListener.updateState(item);
		}
	}

}
