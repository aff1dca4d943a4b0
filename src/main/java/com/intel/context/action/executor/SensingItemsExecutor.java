package com.intel.context.action.executor;

import android.content.Context;
import android.util.Log;

import com.intel.context.action.ActionException;
import com.intel.context.action.Executor;
import com.intel.context.action.ResultListener;
import com.intel.context.sync.ResultCallback;
import com.intel.context.sync.StatesUploadTask;
import com.intel.context.auth.IAuthInternal;
import com.intel.context.core.ContextFacade;
import com.intel.context.item.Item;

import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.List;

/**
 * Executor for sensing items. <br>
 * Executing the action with a {@link List} of {@link Item}'s starts a
 * background upload task for those items.
 */
public class SensingItemsExecutor implements Executor {
	/**
	 * Runs at most one upload per instance at a time.
	 */
	private static final String TAG = "com.intel.context.a.a.g";
	private ContextFacade core;
	private Context context;
	private Thread worker;
	private IAuthInternal authentication;

	/**
	 * Default constructor.
	 * 
	 * @param core
	 *            The provider controller
	 * @param context
	 *            The application context
	 * @param authentication
	 *            The authentication handler
	 */
	public SensingItemsExecutor(ContextFacade core, Context context,
			IAuthInternal authentication) {
		this.core = core;
		this.context = context;
		this.authentication = authentication;
	}

	@Override
	public final void execute(Object data, ResultListener listener) {
		// Items are copied, so later changes to the caller's list do not reach the task.
		List<Item> items =  new ArrayList<Item>();
		if (listener == null) {
			Log.e(TAG, "Error using action: Invalid Listener");
			throw new IllegalArgumentException("listener cannot be null");
		}
		// Unlike ActivityLedgerExecutor, non-List data, including null, is rejected here.
		if (!(data instanceof List)) {
			Log.e(TAG, "Error using action: Invalid data object");
			throw new IllegalArgumentException("Invalid data object");
		}
		// An empty list is accepted; one null or non-Item element rejects the whole list.
		for (Object obj : (List<?>) data) {
			if (obj instanceof Item) {
				items.add((Item) obj);
			} else {
				Log.e(TAG, "Error using action: Invalid types in List");
				throw new IllegalArgumentException("Invalid types in List");
			}
		}
		// IllegalStateException here becomes ActionException in ExecutorRegistry, not
		// ExecutorBusyException.
		if (worker != null && worker.isAlive()) {
			Log.w(TAG, "Sensing connector is busy");
			throw new IllegalStateException("Sensing connector is busy");
		}
		SensingItemsResultAdapter adapter = new SensingItemsResultAdapter(
				listener);
		Runnable task = new StatesUploadTask(context, core, items,
				adapter, authentication);
		// Kept so the next call can see whether this upload is still alive.
		worker = new Thread(task);
		worker.start();
	}

	/**
	 * Adapter to translate a
	 * {@link com.intel.context.sync.ResultCallback} to a
	 * {@link ResultListener}. <br>
	 */
	final class SensingItemsResultAdapter implements ResultCallback {

		private ResultListener listener;

		/**
		 * Default constructor.
		 * 
		 * @param listener
		 *            The {@link ResultListener} that should eventually be
		 *            notified.
		 */
		public SensingItemsResultAdapter(ResultListener listener) {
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
