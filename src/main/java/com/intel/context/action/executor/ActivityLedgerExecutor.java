package com.intel.context.action.executor;

import android.content.Context;
import android.util.Log;

import com.intel.context.action.ActionException;
import com.intel.context.action.Executor;
import com.intel.context.action.ResultListener;
import com.intel.context.sync.HistoricalUploadTask;
import com.intel.context.sync.ResultCallback;
import com.intel.context.auth.IAuthInternal;
import com.intel.context.core.ContextFacade;
import com.intel.context.item.Item;

import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.List;

/**
 * Executor for the activity ledger. <br>
 * Executing the action with a {@link List} of {@link Item}'s starts a
 * background upload task for those items.
 */
public final class ActivityLedgerExecutor implements Executor {

	/**
	 * Runs at most one upload per instance at a time.
	 */
	private static final String TAG = "com.intel.context.a.a.f";
	private ContextFacade core;
	private Context context;
	private Thread worker;
	private IAuthInternal authentication;

	
	/**
	 * Default constructor
	 * 
	 * @param core
	 *            The provider manager
	 * @param context
	 *            The application context
	 * @param authentication
	 *            The authentication handler
	 */
	public ActivityLedgerExecutor(ContextFacade core, Context context,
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
			throw new IllegalArgumentException("Listener cannot be null");
		}
		// Data that is not a List, including null, is not rejected; the upload then starts with an
		// empty list.
		if (data instanceof List) {
			for (Object obj : (List<?>) data) {
				// One null or non-Item element rejects the whole list.
				if (obj instanceof Item) {
					items.add((Item) obj);
				} else {
					Log.e(TAG, "Error using action: Invalid types in List");
					throw new IllegalArgumentException(
							"Invalid types in List");
				}
			}
		}
		// IllegalStateException here reaches the caller of ExecutorRegistry as ActionException,
		// not ExecutorBusyException.
		if (worker != null && worker.isAlive()) {
			Log.w(TAG, "Activity Ledger connector is busy");
			throw new IllegalStateException(
					"Activity Ledger connector is busy");
		}
		
		Runnable task = new HistoricalUploadTask(context, core, items,
				new LedgerResultAdapter(listener), authentication);
		// Kept so the next call can see whether this upload is still alive.
		worker = new Thread(task);
		worker.start();
	}

	/**
	 * Adapter to translate a
	 * {@link com.intel.context.sync.ResultCallback} to a
	 * {@link ResultListener}. <br>
	 */
	final class LedgerResultAdapter implements ResultCallback {

		private ResultListener listener;

		/**
		 * Default constructor.
		 * 
		 * @param listener
		 *            The {@link ResultListener} that should eventually be
		 *            notified.
		 */
		public LedgerResultAdapter(ResultListener listener) {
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
