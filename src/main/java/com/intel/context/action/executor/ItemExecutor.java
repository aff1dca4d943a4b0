package com.intel.context.action.executor;

import android.util.Log;

import com.intel.context.action.Executor;
import com.intel.context.action.ResultListener;
import com.intel.context.item.Item;
import com.intel.context.statemanager.StateListener;

/**
 * Executor for submitted items. <br>
 * Executing the action with an {@link Item} passes this item to the
 * {@link StateListener}.
 */
public final class ItemExecutor implements Executor {

	private static final String TAG = "com.intel.context.a.a.h";
	private StateListener stateManager = null;

	/**
	 * Default constructor.
	 * 
	 * @param stateManager
	 *            The {@link StateListener} that will handle the
	 *            {@link Item}
	 */
	public ItemExecutor(StateListener stateManager) {
		this.stateManager = stateManager;
	}

	/**
	 * The listener is not used; the item goes synchronously to the state listener.
	 */
	@Override
	public final void execute(Object data, ResultListener listener) {
		// Null data also fails this test and then throws NullPointerException at data.getClass().
		if (!(data instanceof Item)) {
			Log.e(TAG, "Data type " + data.getClass().getName() + " is not supported.");
			throw new IllegalArgumentException("Only Items are supported to execute this action!");
		}
		stateManager.updateState((Item) data);
	}

}
