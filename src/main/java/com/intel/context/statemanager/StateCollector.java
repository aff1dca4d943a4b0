/*
 * Delivers one state item to a GetItemCallback on a worker thread, taking it from one of three
 * sources: an item handed in, a cloud query, or the next item a local provider publishes. The
 * constructor records the caller's Looper, so results and errors are posted back to that thread
 * when it has one and are called directly otherwise. For the provider path a listener is
 * subscribed on the StateListener publisher, and it detaches after one item or error. When the
 * provider was not already running, it is enabled for this request and disabled again when that
 * answer arrives. Cloud results are also pushed into the publisher through updateState.
 */
package com.intel.context.statemanager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.intel.context.auth.AuthInternal;
import com.intel.context.core.ILocalService;
import com.intel.context.core.LocalService;
import com.intel.context.core.RestContextClient;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextException;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.provider.ContextProviderManager;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.sensing.GetItemCallback;

import java.util.ArrayList;
import java.util.List;

public final class StateCollector implements Runnable {

	/**
	 * Static, so cloud queries from concurrent collectors run one at a time.
	 */
	private static final Object lock = new Object();
	private GetItemCallback callback = null;
	private ContextType type = null;
	private Item item = null;
	private ILocalService localService = null;
	private StateListener publisher = null;
	/**
	 * Null when the constructing thread has no looper; the notify methods then call the callback
	 * on the worker thread.
	 */
	private Looper looper = null;

	public StateCollector(GetItemCallback callback, ContextType type,
			Item item, ILocalService localService, StateListener publisher) {

		// Only the publisher is checked here; a null callback or type fails later inside run.
		if (publisher == null) {
			throw new IllegalArgumentException(
					"Can not synchronize to a null publisher.");
		}

		this.item = item;
		this.type = type;
		this.callback = callback;
		this.localService = localService;
		this.publisher = publisher;
		// This must be read in the constructor, because run executes on another thread whose
		// myLooper would differ.
		this.looper = Looper.myLooper();
	}

	public final void run() {
		ContextTypeListener listener = null;

		/* Retrieve Item from Cloud */

		/**
		 * If no item was given, collect it from the cloud or from its
		 * provider; otherwise deliver the given item.
		 */
		if (item == null) {

			// A non-cloud type with no given item falls through to the provider path below.
			if (type.isCloudItem()) {
				List<String> types = new ArrayList<String>();
				types.add(type.toString());

				try {

					RestContextClient cloudContextClient = new RestContextClient(
							AuthInternal.getInstance(LocalService.getAppContext()));

					List<Item> requestedItems;

					synchronized (lock) {
						requestedItems = cloudContextClient.getContextStates(types, null, null);
					}

					// Only the first element of a non-empty list is used; any others are dropped.
					if (requestedItems.size() > 0) {
						/**
						 * We retrieve only one element.
						 */
						item = requestedItems.get(0);
						notifyCollectedItem(item);
						// This stores the cloud result as the current state, which also notifies
						// every listener of the type.
						publisher.updateState(item);
					} else {
						notifyCollectError(new ContextError(
								"No items are returned from service",ErrorCode.GENERIC_ERROR));
					}

				} catch (ContextException cex) {
					Log.e("StateManager", "StateCollector error");
					notifyCollectError(new ContextError(cex.getMessage(),ErrorCode.GENERIC_ERROR));
				} catch (Exception e) {
					Log.e("StateManager", "StateCollector Error");
					notifyCollectError(new ContextError(e.getMessage(),ErrorCode.GENERIC_ERROR));
				}
				return;
			}
		} else {
			// A cached item is delivered without contacting the cloud or a provider, and it is not
			// republished.
			notifyCollectedItem(item);
			return;
		}

		/* Retrieve Item from provider */
		if (localService == null) {
			notifyCollectError(new ContextError(
					"Can not synchronize with a null service.",ErrorCode.GENERIC_ERROR));
			return;
		}

		boolean serviceOn = false;
		// ContextProviderException is treated as meaning that no provider is registered, and that
		// is reported to the callback.
		try {
			// Check whether the provider for the given type is already running.
			serviceOn = ContextProviderManager.isProviderRunning(type
					.getIdentifier());

		} catch (ContextProviderException e) {
			Log.w("StateManager", "StateCollector: Collecting item for "
					+ type.toString()
					+ ". Item has no provider registered.");

			notifyCollectError(new ContextError(
					"No provider is registered for the type: "
							+ type.toString(),ErrorCode.GENERIC_ERROR));
			return;
		}

		if (!serviceOn) {
			/*
			 * In this case we remove ourselves and disable the provider when
			 * done.
			 */
			listener = new ContextTypeListener() {
				public final void onReceive(Item item) {
					try {
						publisher.removeListener(this);
						localService.disableProvider(type);
					} catch (ContextProviderException e) {
						Log.e("StateManager", "StateCollector Error");
					}
					notifyCollectedItem(item);
				}

				public final void onError(ContextError error) {
					try {
						publisher.removeListener(this);
						localService.disableProvider(type);
					} catch (ContextProviderException e) {
						Log.e("StateManager", "StateCollector Error");
					}
					notifyCollectError(error);
				}
			};

			try {
				// The listener is added before the provider is enabled, so the provider's first
				// item cannot be missed.
				publisher.addListener(type, listener);
				localService.enableProvider(type, null);
			} catch (Exception e) {
				Log.e("StateManager", "StateCollector Error");
				try {
					// The listener is withdrawn so that it cannot fire after the failure has been
					// reported.
					publisher.removeListener(listener);
				} catch (Exception e1) {
					Log.e("StateManager", "StateCollector Error");
				}
				notifyCollectError(new ContextError(
						e.getMessage(),ErrorCode.GENERIC_ERROR));
				return;
			}
		} else {
			/*
			 * In this case we're joining to an already running datastream and
			 * not responsible for disabling it when we're done.
			 */
			try {
				// This joins a provider that is already running: the listener detaches after one
				// answer but leaves the provider enabled.
				publisher.addListener(type, new ContextTypeListener() {
					public final void onReceive(Item item) {
						try {
							publisher.removeListener(this);
						} catch (Exception e) {
							Log.e("StateManager", "StateCollector Error");
						}
						notifyCollectedItem(item);
					}

					public final void onError(ContextError error) {
						try {
							publisher.removeListener(this);
						} catch (Exception e) {
							Log.e("StateManager", "StateCollector Error");
						}
						notifyCollectError(error);
					}
				});
			} catch (Exception e) {
				notifyCollectError(new ContextError(
						e.getMessage(),ErrorCode.GENERIC_ERROR));
			}
		}
	}

	/**
	 * A new Handler is built on each call; the error reaches the callback asynchronously on the
	 * captured looper's thread.
	 */
	private void notifyCollectError(final ContextError error) {

		if (looper != null) {
			Handler handler = new Handler(looper);
			handler.post(new Runnable() {
				public void run() {
					callback.onError(error);
				}
			});
		} else {
			callback.onError(error);
		}
	}

	/**
	 * This uses the same dispatch as notifyCollectError, but calls onResult.
	 */
	private void notifyCollectedItem(final Item collected) {

		if (looper != null) {
			Handler handler = new Handler(looper);
			handler.post(new Runnable() {
				public void run() {
					callback.onResult(collected);
				}
			});
		} else {
			callback.onResult(collected);
		}
	}
}
