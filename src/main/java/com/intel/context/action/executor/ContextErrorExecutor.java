package com.intel.context.action.executor;

import android.util.Log;

import com.intel.context.action.Executor;
import com.intel.context.action.ResultListener;
import com.intel.context.error.ContextError;
import com.intel.context.statemanager.StateListener;

/**
 * Executor for {@link ContextError}. <br>
 * Executing the action with an instance of {@link ContextError} passes the
 * error to the {@link StateListener}.
 */
public class ContextErrorExecutor implements Executor {

	private static final String TAG = "com.intel.context.a.a.a";
	private StateListener stateManager = null;

	/**
	 * Default constructor.
	 * 
	 * @param stateManager
	 *            The {@link StateListener} that will be notified of errors.
	 */
	public ContextErrorExecutor(StateListener stateManager) {
		this.stateManager = stateManager;
	}

	/**
	 * The listener is not used; the error is passed synchronously to the state listener.
	 */
	@Override
	public final void execute(Object data, ResultListener listener) {
		// Null data also fails this test and then throws NullPointerException at data.getClass().
		if (!(data instanceof ContextError)) {
			Log.e(TAG, "Data type " + data.getClass().getName()
					+ " is not supported.");
			throw new IllegalArgumentException(
					"Only ProviderPublisherException is supported to execute this action!");
		}

		stateManager.notifyError((ContextError) data);

	}

}
