/*
 * Keeps the latest state item for each context type and the listeners waiting on each type, as one
 * process-wide instance. create builds it once and registers item and error executors with the
 * ActionExecutor, so STATE_UPDATE and NOTIFY_ERROR actions reach this object; getInstance returns
 * null until then. updateState caches an item, then fans it out to that type's listeners and to
 * sync listeners, which get every type. Each listener is reached through a post to its recorded
 * looper, or by a direct call when it has none. requestItem passes any cached item to a
 * StateCollector on a new thread, with this manager as its publisher.
 */
package com.intel.context.statemanager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.intel.context.action.ActionCategory;
import com.intel.context.action.ActionExecutor;
import com.intel.context.action.executor.ContextErrorExecutor;
import com.intel.context.action.executor.ItemExecutor;
import com.intel.context.core.LocalService;
import com.intel.context.error.ContextError;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.provider.ContextProviderManager;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.sensing.GetItemCallback;
import com.intel.context.sensing.SetItemCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class StateManager implements StateListener, StateApi {
	private static StateManager instance = null;
	/**
	 * This guards both creating and reading the singleton.
	 */
	private static Object lock = new Object();
	/**
	 * Keyed by type identifier; each entry pairs a listener with the looper of the thread that
	 * registered it.
	 */
	private HashMap<String, ArrayList<ListenerEntry>> listenersByType = null;
	private ArrayList<SyncListenerEntry> syncListeners = null;
	/**
	 * requestItem and getItem key this map by type.getIdentifier(), while updateState keys it by
	 * item.getContextType(), so a lookup matches only when those strings agree.
	 */
	private HashMap<String, ItemHolder> stateByType = null;// Current state item
															// per context type.
	
	private StateManager(ActionExecutor actionExecutor) {
		
		listenersByType = new HashMap<String, ArrayList<ListenerEntry>>();
		syncListeners = new ArrayList<SyncListenerEntry>();
		stateByType = new HashMap<String, ItemHolder>();
		
		ItemExecutor itemExecutor = new ItemExecutor(this);
		actionExecutor.register(ActionCategory.STATE_UPDATE, itemExecutor);
		
		ContextErrorExecutor errorExecutor = new ContextErrorExecutor(this);
		actionExecutor.register(ActionCategory.NOTIFY_ERROR, errorExecutor);
	}
	
	public static StateManager getInstance() {
		synchronized (lock) {
			return instance;
		}
	}
	
	/**
	 * Create the singleton instance of the StateManager.
	 * 
	 * @return an instance of StateManager
	 * @throws IllegalStateException
	 *             if the StateManager has already been created
	 * */
	public static StateManager create(ActionExecutor actionExecutor) {
		synchronized (lock) {
			// A second call throws instead of replacing the instance, so the registered executors
			// keep pointing at one manager.
			if (instance != null) {
				throw new IllegalStateException(
						"StateManager already instantiated");
			}
			instance = new StateManager(actionExecutor);
			return instance;
		}
	}
	
	@Override
	public final void requestItem(ContextType type, GetItemCallback callback) {

		// A SecurityException from isStateItem is rethrown as IllegalArgumentException with its
		// message.
		try {
			if (!type.isStateItem()) {
				throw new IllegalArgumentException(
						"Only state items are allowed.");
			}
		} catch (SecurityException se) {
			throw new IllegalArgumentException(se.getMessage());
		}

		Item item = null;
		synchronized (stateByType) {
			ItemHolder oldHolder = stateByType.get(type.getIdentifier());
			if (oldHolder != null) {
				item = oldHolder.getItem();
			}
		}

		// This always runs asynchronously, so the callback fires later from the collector thread
		// even when a cached item exists.
		collectState(type, item, callback);
	}
	
	@Override
	public final void setItem(Item item, SetItemCallback callback) {

		if (item == null) {
			throw new IllegalArgumentException(
					"Only state items are allowed.");
		} 
		
		if (!ContextType.getValueOf(item.getContextType()).isStateItem()) {
			//rejected!
			throw new IllegalArgumentException(
					"Only context state items are allowed.");
		}
			
		try {
			// A manual set is refused while the type's provider is running; with no registered
			// provider, only a warning is logged and the set goes ahead.
			if (ContextProviderManager.isProviderRunning(item.getContextType())) {
				throw new IllegalArgumentException("Provider for " + item.getContextType() + " is collecting items.");
			}
		} catch (ContextProviderException e) {
			Log.w("StateManager", "Setting item for "
					+ item.getContextType().toString()
					+ ". Item has no provider registered.");
		}
		
		updateState(item);
		
		// The callback is optional, and it runs synchronously after listeners have been called or
		// posted.
		if(callback != null) {
			callback.onSuccess();
		}
	}
	
	@Override
	public final synchronized void addListener(ContextType type,
			ContextTypeListener listener) {

		// The calling thread's looper is recorded here, and it is null on a thread without one.
		ListenerEntry entry = new ListenerEntry(listener, Looper.myLooper());

		if (listenersByType.containsKey(type.getIdentifier())) {
			ArrayList<ListenerEntry> existingTypeListeners = listenersByType
					.get(type.getIdentifier());
			// Duplicate detection relies on ListenerEntry equality, so an equal entry is not added
			// twice.
			if (!existingTypeListeners.contains(entry)) {
				existingTypeListeners.add(entry);
			}
		} else {
			ArrayList<ListenerEntry> newTypeListeners = new ArrayList<ListenerEntry>();
			newTypeListeners.add(entry);
			listenersByType.put(type.getIdentifier(), newTypeListeners);
		}

		synchronized (stateByType) {
			// A new listener is sent the current item at once, but only if it has a looper; a
			// looper-less listener waits for the next update.
			if (stateByType.containsKey(type.getIdentifier())) {
				if (stateByType.get(type.getIdentifier())
						.getItem() != null && entry.getLooper() != null) {
					Handler stateHandler = new Handler(entry.getLooper());
					stateHandler.post(new ListenerNotifier(entry
							.getListener(), stateByType.get(
							type.getIdentifier()).getItem()));
				}
			}
		}
	}
	
	@Override
	public final synchronized void removeListener(ContextTypeListener listener) {

		// Removes the listener's entries from every type, whatever looper they were added with.
		for (ArrayList<ListenerEntry> listenerItem : listenersByType.values()) {
			for (Iterator<ListenerEntry> it = listenerItem.iterator(); it.hasNext();) {
				if (listener.equals(it.next().getListener())) {
					it.remove();
				}
			}
		}
	}
	
	@Override
	public final synchronized void addSyncListener(
			StateVectorListener syncListener) {

		SyncListenerEntry entry = new SyncListenerEntry(syncListener, Looper
				.myLooper());
		if (!syncListeners.contains(entry)) {
			syncListeners.add(entry);
		}
	}
	
	@Override
	public final void notifyError(ContextError error) {
		// The error must carry a context type; it goes only to that type's listeners, never to
		// sync listeners.
		ArrayList<ListenerEntry> subscribedListeners = getSubscribedListeners(error
				.getContextType().getIdentifier());
		if (!subscribedListeners.isEmpty()) {
			for (ListenerEntry entry : subscribedListeners) {
				if (entry.getListener() != null) {
					if (entry.getLooper() != null) {
						Handler stateHandler = new Handler(entry.getLooper());
						stateHandler.post(new ListenerNotifier(entry
								.getListener(), error));
					} else {
						entry.getListener().onError(error);
					}
				}
			}
		}
	}
	
	/**
	 * Returns a copy of the stored list, so a listener may remove itself while it is called, or a
	 * new empty list when the type has no listeners.
	 */
	private synchronized ArrayList<ListenerEntry> getSubscribedListeners(String type) {

		ArrayList<ListenerEntry> subscribedListeners = new ArrayList<ListenerEntry>();
		if (listenersByType.containsKey(type)) {
			subscribedListeners = new ArrayList<ListenerEntry>(listenersByType.get(type));
		}
		return subscribedListeners;
	}
	
	@Override
	public final void updateState(Item item) {
		/*
		 * We need to initialize type key, in case it doesn't exist.
		 */
		synchronized (stateByType) {
			// An existing holder is reused, so only its item changes.
			if (stateByType.containsKey(item.getContextType())) {
				stateByType.get(item.getContextType()).setItem(item);
			} else {
				ItemHolder stateItemHolder = new ItemHolder();
				stateItemHolder.setItem(item);
				stateByType.put(item.getContextType(), stateItemHolder);
			}
		}

		// Listeners are notified after the stateByType lock is released.
		notifyEvent(item);
	}
	
	/**
	 * This holds the instance monitor while calling looper-less listeners directly. A listener
	 * that removes itself during the call re-enters that monitor on the same thread, which Java
	 * allows.
	 */
	private synchronized void notifyEvent(Item item) {

		Handler stateHandler = null;
		ArrayList<ListenerEntry> subscribedListeners = getSubscribedListeners(item
				.getContextType());
		if (!subscribedListeners.isEmpty()) {
			for (ListenerEntry entry : subscribedListeners) {
				if (entry.getListener() != null) {
					if (entry.getLooper() != null) {
						stateHandler = new Handler(entry.getLooper());
						stateHandler.post(new ListenerNotifier(entry
								.getListener(), item));
					} else {
						entry.getListener().onReceive(item);
					}
				}
			}
		}
		
		// Sync listeners get every updated item, whatever its type, and their list is iterated
		// directly rather than copied.
		if (!syncListeners.isEmpty()) {
			for (SyncListenerEntry syncEntry : syncListeners) {
				if (syncEntry.getSyncListener() != null) {
					if (syncEntry.getLooper() != null) {
						stateHandler = new Handler(syncEntry.getLooper());
						stateHandler.post(new ListenerNotifier(syncEntry
								.getSyncListener(), item));
					} else {
						syncEntry.getSyncListener().updateState(item);
					}
				}
			}
		}
	}
	
	private synchronized void collectState(ContextType type, Item item,
			GetItemCallback callback) {
		// Each request starts its own thread. If LocalService.getInstance() is null, the collector
		// reports an error only when it reaches the provider path.
		Thread t = new Thread(new StateCollector(callback, type, item, LocalService.getInstance(), this));
		t.start();
	}

	@Override
	public final Item getItem(ContextType type) {
		// This reads the cache synchronously without collecting anything, and returns null when no
		// item has been stored for the type.
		synchronized (stateByType) {
			
			//The key doesn't exist
			if(!stateByType.containsKey(type.getIdentifier())) {
				return null;
			}
			else {
				return stateByType.get(type.getIdentifier()).getItem(); 
			}
		}
	}
	
}
