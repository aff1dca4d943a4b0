package com.intel.context.provider.location.strategy;

import android.content.Context;
import android.util.Log;

import com.intel.context.provider.location.exception.LocationException;
import com.intel.context.provider.location.filter.LocationFilterChain;
import com.intel.context.provider.location.listener.CustomizationOptions;

/**
 * The StrategyManager class encapsulates the management of the different
 * strategies used to determine the current device position and provide access
 * to such information to a generic user.<br>
 */
public class StrategyManager {
	/**
	 * Strategies currently supported.
	 */
	public static enum StrategyType {STRATEGY_GPS,
									 STRATEGY_NETWORK,
									 STRATEGY_NETWORK_OVER_GPS,
									 STRATEGY_GOOGLE_PLAY_SERVICE }

	// android context where the CP is running.
	private Context          	    context = null;
	// represent the observer to send out new position advertisements.
	private StrategyObserver        observer = null;
	// represent the active strategy.
	private LocationStrategy		strategy = null;
	// boolean flag that indicate when the strategy is currently running.
	private boolean					running = false;
	
	/**
	 * Constructor for StrategyManager objects.
	 * 
	 * @param context Android context where the CP is running.
	 */
	public StrategyManager(Context context) {
		super();

		this.context = context;
	}

	/**
	 * Starts the given strategy, stopping the running one first unless it is
	 * of the same type.
	 *
	 * @throws LocationException if the strategy is not supported or cannot be started.
	 */
	public void start(StrategyType type,
			CustomizationOptions customization,
			StrategyObserver observer,
			LocationFilterChain filterChain) throws LocationException {
		// Both checks throw before any running strategy is stopped.
		if (type == null) {
			throw new IllegalArgumentException("Strategy must not be null");
		}

		if (filterChain == null) {
			throw new IllegalArgumentException("IFilterChain object must not be null");
		}

		// do not re-start the same strategy
		if (running && strategy != null && strategy.getType().equals(type)) {
			// The same type is already active. Observer and filter chain are not replaced.
			return;
		}

		// stop current strategy (if any)
		if (running) {
			// stop() also clears strategy and observer.
			this.stop();
		}

		this.observer = observer;

		// initialize the correct location strategy
		switch (type) {
			case STRATEGY_GPS:
				strategy = new GpsStrategy(context);
				break;

			case STRATEGY_NETWORK:
				strategy = new NetworkStrategy(context);
				break;

			case STRATEGY_NETWORK_OVER_GPS:
				strategy = new NetworkOverGpsStrategy(context);
				break;

			case STRATEGY_GOOGLE_PLAY_SERVICE:
				strategy = new StrategyGooglePlayService(context);
				break;

			default:
				// Reached only by an enum value with no case above.
				throw new LocationException(type + " is not supported");
		}

		strategy.start(customization, observer, filterChain);
		// Set only after start() succeeds. If start() throws, running stays false.
		this.running = true;
	}

	/**
	 * No-op when no strategy is set. Stop errors are logged and swallowed, and the state is
	 * cleared anyway.
	 */
	public void stop() {
		if (strategy == null) return;

		try {
			strategy.stop();
		} catch (LocationException e) {
			Log.e("LocationProvider", "Manager::stopStrategy");
		}

		observer = null;
		strategy = null;
		running = false;
	}
}
