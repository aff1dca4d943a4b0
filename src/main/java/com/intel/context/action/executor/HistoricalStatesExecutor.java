/*
 * Fetches one page of historical data for a HistoricalRequest through the facade and hands it to
 * the listener. On a RestException with code 401 it asks the authentication handler to refresh the
 * access token and retries once. Every other failure, including a failed retry, becomes an
 * ActionException passed to onFailure rather than thrown. Only a null listener or data of the
 * wrong type make execute throw.
 */
package com.intel.context.action.executor;

import android.content.Context;
import android.util.Log;

import com.intel.context.action.ActionException;
import com.intel.context.action.Executor;
import com.intel.context.action.ResultListener;
import com.intel.context.auth.IAuthInternal;
import com.intel.context.core.ContextFacade;
import com.intel.context.exception.ContextException;
import com.intel.context.exception.RestException;

/**
 * Executor that retrieves historical data. <br>
 * Executing the action with an instance of {@link HistoricalRequest}
 * requests a page of historical data and passes it to the listener.
 */
public final class HistoricalStatesExecutor implements Executor {

	private static final String TAG = "com.intel.context.a.a.c";
	private ContextFacade core;
	private Context context;
	private IAuthInternal authentication;

	/**
	 * Default constructor
	 * 
	 * @param core
	 *            The provider controller
	 * @param context
	 *            The application context or application itself.
	 * @param authentication
	 *            The handler that manages the user authentication
	 */
	public HistoricalStatesExecutor(ContextFacade core, Context context,
			IAuthInternal authentication) {
		this.context = context;
		this.core = core;
		this.authentication = authentication;
	}

	@Override
	public final void execute(Object data, ResultListener listener) {
		// Both argument checks throw IllegalArgumentException; once they pass, every error is
		// reported through the listener instead.
		if (listener == null) {
			Log.e(TAG, "Error using action: Invalid Listener");
			throw new IllegalArgumentException("listener cannot be null");
		}
		if (!(data instanceof HistoricalRequest)) {
			Log.e(TAG, "Error using action: Invalid data object");
			throw new IllegalArgumentException("Invalid data object");
		}
		HistoricalRequest request = (HistoricalRequest) data;
		try {
			// Called on the caller's thread, unlike the executors here that start a worker thread.
			listener.onResult(core.getHistoricalPage(context, request));
		} catch (ContextException e) {
			final String exceptionLog = "Historical service getStates Failed: ";
			final String log = exceptionLog + e.getMessage();
			Log.e(TAG, exceptionLog);
			listener.onFailure(new ActionException(log));
		} catch (RestException re) {
			// Only 401 leads to a token refresh; any other code, such as 500, goes straight to the
			// else branch and fails.
			if (re.getErrorCode() == 401) {
				// Unauthorized error
				if (authentication.refreshAccessToken()) {
					// At most one retry: a second 401 lands in the inner RestException handler and
					// is reported as a failure, with no further refresh.
					try {
						listener.onResult(core.getHistoricalPage(context, request));
					} catch (ContextException e) {
						final String exceptionLog = "Historical service getStates Failed: ";
						final String log = exceptionLog + e.getMessage();
						Log.e(TAG, exceptionLog);
						listener.onFailure(new ActionException(log));
					} catch (RestException e) {
						final String exceptionLog = "Historical service getStates Failed: ";
						final String log = exceptionLog + e.getMessage();
						Log.e(TAG, exceptionLog);
						listener.onFailure(new ActionException(log));
					}
				} else {
					final String exceptionLog = "Historical service getStates Failed: ";
					final String log = exceptionLog + "Unable to refresh access token";
					Log.e(TAG, exceptionLog);
					listener.onFailure(new ActionException(log));
				}

			} else {
				final String exceptionLog = "Historical service getStates Failed: ";
				final String log = exceptionLog + re.getMessage();
				Log.e(TAG, exceptionLog);
				listener.onFailure(new ActionException(log));
			}

		}

	}
}
