package com.intel.context.action;

import android.util.Log;

import com.intel.context.action.executor.RuleActionExecutor;

import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

/**
 * {@link ActionExecutor} implementation that keeps a registry of all the
 * executors used internally by the library. <br>
 * Initially, there is only an executor used to handle
 * {@link ActionCategory#RULE_ACTION} but new {@link Executor} can be added by
 * using the {@link #register(ActionCategory, Executor)} method.
 */
public final class ExecutorRegistry implements ActionExecutor {

	/**
	 * Registry holding at most one Executor per ActionCategory.
	 */
	private static final String TAG = "com.intel.context.a.b";
	private static ExecutorRegistry instance;
	private HashMap<ActionCategory, Executor> executors = null;

	/**
	 * Default constructor.
	 */
	private ExecutorRegistry() {
		executors = new HashMap<ActionCategory, Executor>();

		// initially, the only executor registered is the one used in rule
		// actions
		register(ActionCategory.RULE_ACTION, new RuleActionExecutor());
	}

	/**
	 * Singleton method to retrieve this instance of {@link ActionExecutor}.
	 * 
	 * @return A singleton object representing the {@link ActionExecutor} for
	 *         this library
	 */
	public static ActionExecutor getInstance() {
		if (instance == null) {
			instance = new ExecutorRegistry();
		}
		return instance;
	}

	@Override
	public final void register(ActionCategory category, Executor executor) {
		String registeringMessage = "Registering executor for " + category.toString() + ": "
				+ executor.toString();
		Executor prevExecutor = executors.get(category);
		if (prevExecutor != null) {
			throw new IllegalArgumentException(
					"Another executor was registered for this action!");
		}
		executors.put(category, executor);
	}

	@Override
	public final void execute(ActionCategory category, Object data,
			ResultListener listener) throws ActionException {
		Executor executor = executors.get(category);
		// An unknown category is logged and reported as ActionException rather than ignored.
		if (executor == null) {
			Log.e(TAG, "No executor registered for " + category.toString());
			throw new ActionException("No executor was registered for this action!");
		}
		
		try {
			executor.execute(data, listener);
		} catch(RejectedExecutionException ree) {
			throw new ExecutorBusyException(ree.getMessage());
		} catch(RuntimeException re) {
        	throw new ActionException(re.getMessage());
        }
		
	}

}
