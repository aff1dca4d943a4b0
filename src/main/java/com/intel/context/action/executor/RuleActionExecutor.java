package com.intel.context.action.executor;

import android.content.Context;
import android.util.Log;

import com.intel.context.action.Executor;
import com.intel.context.action.ResultListener;
import com.intel.context.core.LocalService;
import com.intel.context.rules.action.IRuleAction;

import java.util.List;

/**
 * Executor for {@link com.intel.context.action.ActionCategory#RULE_ACTION}. <br>
 * Executing the action with a {@link List} of {@link IRuleAction} runs each of them, in order,
 * with the application context.
 */
public final class RuleActionExecutor implements Executor {

	private static final String TAG = "RuleActionExecutor";

	/**
	 * The listener is not used; the actions run synchronously on the caller's thread.
	 */
	@Override
	public final void execute(Object data, ResultListener listener) {
		if (!(data instanceof List)) {
			Log.e(TAG, "Error using action: Invalid data object");
			throw new IllegalArgumentException("Only lists of rule actions are supported");
		}
		Context context = LocalService.getAppContext();
		for (Object action : (List<?>) data) {
			// A failing action is logged and the following ones still run.
			try {
				((IRuleAction) action).execute(context);
			} catch (RuntimeException e) {
				Log.e(TAG, "Error executing rule action " + action + ": " + e.getMessage());
			}
		}
	}
}
