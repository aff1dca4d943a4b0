package com.intel.context.action.executor;

import android.content.Context;
import android.util.Log;

import com.intel.aware.awareservice.client.AwareServiceLocator;
import com.intel.context.action.ActionException;
import com.intel.context.action.Executor;
import com.intel.context.action.ResultListener;
import com.intel.context.sync.ResultCallback;
import com.intel.context.sync.StatesFetchTask;
import com.intel.context.auth.IAuthInternal;
import com.intel.context.core.ContextFacade;
import com.intel.context.item.ContextType;

import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Executor that fetches states for a {@link List} of {@link ContextType}'s.
 * <br>
 * Executing the action starts a background task that fetches the states of
 * those types for the current device.
 */
public final class SensingGetExecutor implements Executor {
	/**
	 * Runs at most one fetch per instance at a time.
	 */
	private static final String TAG = "com.intel.context.a.a.b";
	private ContextFacade core;
	private Context context;
	private Thread worker;
	private IAuthInternal authentication;

	/**
	 * Default constructor.
	 * 
	 * @param core
	 *            The provider manager
	 * @param context
	 *            The application context or application itself.
	 * @param authentication
	 *            The handler that manages user authentication
	 */
	public SensingGetExecutor(ContextFacade core, Context context,
			IAuthInternal authentication) {
		this.core = core;
		this.context = context;
		this.authentication = authentication;
	}

	@Override
	public final void execute(Object data, ResultListener listener) {
		// The fetch always covers exactly one device: this one.
		List<ContextType> types = new ArrayList<ContextType>();
		List<String> devices = new ArrayList<String>();
		// Checks run in this order, so bad input is rejected even while a fetch is running.
		if (listener == null) {
			Log.e(TAG, "Error using action: Invalid Listener");
			throw new IllegalArgumentException("listener cannot be null");
		}
		if (!(data instanceof List)) {
			Log.e(TAG, "Error using action: Invalid data object");
			throw new IllegalArgumentException("Invalid data object");
		}
		// An empty list is accepted; a single null or non-ContextType element rejects the whole
		// list.
		for (Object o : (List<?>) data) {
			if (o instanceof ContextType) {
				types.add((ContextType) o);
			} else {
				Log.e(TAG, "Error using action: Invalid types in List");
				throw new IllegalArgumentException(
						"Invalid types in List");
			}
		}
		// This throws RejectedExecutionException, which ExecutorRegistry maps to
		// ExecutorBusyException. The item executors throw IllegalStateException here instead.
		if (worker != null && worker.isAlive()) {
			Log.w(TAG, "Sensing connector is busy");
			throw new RejectedExecutionException("Sensing connector is busy");
		}
		String getMessage = "Get " + types.toString() + " from Sensing";
		AwareServiceLocator locator = new AwareServiceLocator(context);
		// A missing device ID is reported through the listener, not thrown, and no worker starts.
		try {
			String deviceId = locator.getDeviceId();
			devices.add(deviceId);
		} catch (Exception e) {
			Log.e(TAG, "Error getting device id");
			listener.onFailure(new ActionException("Error getting device id: "
					+ e.getMessage()));
			return;
		}
		SensingResultAdapter adapter = new SensingResultAdapter(listener);
		Runnable task = new StatesFetchTask(context, core, types, devices,
				adapter, authentication);
		// Kept so the next call can see whether this fetch is still alive.
		worker = new Thread(task);
		worker.start();

	}

	/**
	 * Adapter to translate a
	 * {@link com.intel.context.sync.ResultCallback} to a
	 * {@link com.intel.context.action.ResultListener}. <br>
	 */
	final class SensingResultAdapter implements ResultCallback {

		private ResultListener listener;

		/**
		 * Default constructor.
		 * 
		 * @param listener
		 *            The {@link ResultListener} that should eventually be
		 *            notified.
		 */
		public SensingResultAdapter(ResultListener listener) {
			this.listener = listener;
		}

		@Override
		public final void onResult(Object obj) {
			listener.onResult(obj);
		}

		@Override
		public final void onFailure(SyncFailedException e) {
			listener.onFailure(new ActionException(e.getMessage()));
		}
	}

}
