package com.intel.context.strategy;

import android.content.Context;
import android.util.Log;

import com.intel.context.action.ActionCategory;
import com.intel.context.action.ActionException;
import com.intel.context.action.ActionExecutor;
import com.intel.context.action.ExecutorBusyException;
import com.intel.context.action.ResultListener;
import com.intel.context.item.ContextType;
import com.intel.context.timer.AlarmTimer;
import com.intel.context.timer.ExpiryCallback;
import com.intel.context.timer.Timer;
import com.intel.context.timer.TimerException;

import java.util.ArrayList;
import java.util.List;

/**
 * Periodic Synchronization strategy implementation
 * 
 * 
 */
public final class PeriodicSyncStrategy implements SyncStrategy {

	private ContextType contextType = null;
	private long intervalSeconds = 0;
	private boolean repeating = false;
	private boolean historicalEnabled;
	private boolean sensingEnabled;
	private boolean syncEnabled;
	private ActionExecutor executor;
	private Context context;
	private int retryCount;
	private Timer timer;

	/**
	 * Constructor for periodic synchronization strategy
	 * 
	 * @param contextType
	 *            Context type to be used in this strategy
	 * @param interval
	 *            Interval in seconds
	 * @param repeats
	 *            True if repeats
     * @param historicalEnabled
     *            True if historical sync is enabled
     * @param sensingEnabled
     *            True if sensing sync is enabled
     * @param syncEnabled
     *            True if sync is enabled
	 * @param executor
	 *            Action executor
	 * @param context
	 *            Application context
	 */
	public PeriodicSyncStrategy(ContextType contextType, long interval,
			boolean repeats, boolean historicalEnabled,
			boolean sensingEnabled, boolean syncEnabled,
			ActionExecutor executor, Context context) {
		this.contextType = contextType;
		this.intervalSeconds = interval;
		this.repeating = repeats;
		this.historicalEnabled = historicalEnabled;
		this.sensingEnabled = sensingEnabled;
		this.syncEnabled = syncEnabled;
		this.executor = executor;
		this.context = context;
		retryCount = 0;
		// Each strategy owns one timer. scheduleSync cancels it before starting again, so at most
		// one schedule is pending.
		timer = new AlarmTimer(this.context);
	}

	@Override
	public ContextType getContextType() {
		return contextType;
	}

	@Override
	public long getIntervalSeconds() {
		return intervalSeconds;
	}

	@Override
	public boolean isHistoricalEnabled() {
		return historicalEnabled;
	}

	@Override
	public boolean isSensingEnabled() {
		return sensingEnabled;
	}

	@Override
	public boolean isSyncEnabled() {
		return syncEnabled;
	}

	/**
	 * Executes the strategy
	 * 
	 * @param contextType
	 *            Context type to execute the strategy
	 * @param resultListener
	 *            The result listener
         * @throws RuntimeException if there was an internal error
	 */
	@Override
	public void execute(ContextType contextType, ResultListener resultListener) {

		if (contextType == null) {
			Log.e("Synchronization", "Strategy cannot be executed for a null context type");
			throw new IllegalArgumentException("Context type cannot be null");
		}

		// An interval of 0 syncs immediately. Any other interval waits for the timer, which then
		// calls syncFromSensing on expiry.
		if (intervalSeconds == 0) {
			syncFromSensing(contextType, resultListener);
		} else {
			scheduleSync(contextType, resultListener);
		}
	}

	private void syncFromSensing(ContextType contextType,
			ResultListener resultListener) {
		List<ContextType> contextTypes = new ArrayList<ContextType>();
		contextTypes.add(contextType);

		try {
			executor.execute(ActionCategory.GET_ITEM_FROM_SENSING_CSP,
					contextTypes, resultListener);
			retryCount = 0;
		} catch (ExecutorBusyException e) {
			// When the executor is busy, the sync is rescheduled after the interval instead of
			// failing. The listener is not told about busy failures.
			if (retryCount < 3) {
				Log.w("Synchronization", 
						retryCount + " retry syncronizing for " + contextType.toString());
				retryCount++;
				scheduleSync(contextType, resultListener);
			} else {
				Log.e("Synchronization", "Error syncronizing");
				retryCount = 0;
			}
		} catch (ActionException e) {
			Log.e("Synchronization", 
					"Error syncronizing");
			// Other action failures are reported to the listener and are not retried.
			resultListener.onFailure(e);
		}
	}

	private void scheduleSync(ContextType contextType,
			ResultListener resultListener) {
		// Try to cancel previous timer
		try {
			// Cancel can fail, for example when nothing was scheduled. That failure does not
			// matter because a new start follows.
			timer.cancel();
		} catch (TimerException e) {
			//No op - Swallow exception
		}

		try {
			if (repeating) {
				timer.startRepeating(intervalSeconds, new StrategyTimerCallback(
						contextType, resultListener));
			} else {
				timer.start(intervalSeconds, new StrategyTimerCallback(contextType,
						resultListener));
			}
		} catch (TimerException e) {
			Log.e("Synchronization", 
					"Error initializing strategy");
			// IllegalStateException is unchecked. setStrategy wraps it in StrategyException, while
			// triggerSyncStrategies only logs it.
			throw new IllegalStateException(e.getMessage());
		}
	}

	// Timer callback that runs the sync from Sensing when the timer expires
        class StrategyTimerCallback implements ExpiryCallback { 
		private PeriodicSyncStrategy outer = PeriodicSyncStrategy.this;
		private final String tag = StrategyTimerCallback.class.getName();
		private ContextType contextType;
		private ResultListener strategyCallback;

		public StrategyTimerCallback(ContextType contextType,
				ResultListener strategyCallback) {
			this.contextType = contextType;
			this.strategyCallback = strategyCallback;
		}

		@Override
		public void onExpired() {
			// Each expiry performs a full sync. With a repeating timer this recurs every interval
			// until the timer is cancelled.
			outer.syncFromSensing(contextType, strategyCallback);
		}
	}
}
