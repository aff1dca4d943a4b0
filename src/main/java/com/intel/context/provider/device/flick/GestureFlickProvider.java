package com.intel.context.provider.device.flick;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.aware.csp.datalooper.CSDKDataLooperFactory;
import com.intel.aware.csp.datalooper.IDataLooper;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.item.IItemFactory;
import com.intel.context.item.Item;
import com.intel.context.item.itemcreator.IItemCreator;
import com.intel.context.item.itemcreator.ItemCreatorFactory;
import com.intel.context.looper.ItemPublisherCallback;
import com.intel.context.option.flick.GestureFlickOptionBuilder;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.PlatformUtil;

/**
 * Provider for Gesture Flick.
 * 
 * {@link Item} published by this Provider: {@link ContextType#GESTURE_FLICK}
 */
public final class GestureFlickProvider implements IStateProvider {

	/** Factory for data loopers. */
	private CSDKDataLooperFactory dataLooperFactory;
	/** DataLooper {@link IDataLooper} for flick. */
	private IDataLooper dataLooper;
	/** Flick items creator. */
	private IItemCreator itemCreator;
	/** Individual item publications are sent to this registry. */
	private ItemPublisherCallback itemRegistry;
	/** Factory to create items from their string form. */
	private IItemFactory itemFactory = new IItemFactory() {

		@Override
		public Item create(final String itemAsString) {
			// itemCreator is set only in start(). The registry may call this only after start()
			// has assigned it.
			return itemCreator.create(itemAsString);
		}
	};

	/**
	 * Creates a new Gesture provider.
	 * 
	 * @param itemRegistry {@link ItemPublisherCallback} Listener
	 * @param dataLooperFactory {@link CSDKDataLooperFactory} Factory for data loopers.
	 */
	public GestureFlickProvider(final ItemPublisherCallback itemRegistry,
		final CSDKDataLooperFactory dataLooperFactory) {
		this.dataLooperFactory = dataLooperFactory;
		this.itemRegistry = itemRegistry;
		// The factory is registered now, but its creator field stays null until start() runs.
		this.itemRegistry.setItemFactory(this.itemFactory);
	}

	@Override
	public void start(final Context context,
		final IProviderPublisher publisher, final Bundle bundle) throws ContextProviderException {
		try {
			// In the case of no options, we'll use the default
			Bundle optionBundle = bundle;
			// A bundle lacking an "option" string is discarded in favour of the builder's
			// defaults, including its batching setting.
			if (bundle == null || bundle.getString("option") == null) {
				optionBundle = new GestureFlickOptionBuilder().toBundle();
			}
			String options = optionBundle.getString("option");

			// The looper and the item creator must be built with the same batching flag so the
			// item strings match the parser.
			boolean batchingEnabled = PlatformUtil.isSupportedFromOptions(optionBundle);
			// There is no null check here. A null looper fails at setTag and is reported through
			// the catch below.
			dataLooper = dataLooperFactory.create("Flick", batchingEnabled);
			itemCreator = ItemCreatorFactory.getItemCreator(ContextType.GESTURE_FLICK, batchingEnabled);

			// Pass the Publisher instance to IDataLooper so that it publishes via it
			dataLooper.setTag(publisher);

			// Start publishing with CSDK
			dataLooper.start(context, itemRegistry, options);
		} catch (Exception e) {
			// Any failure, including a NullPointerException, is rethrown with only its message,
			// which may be null.
			throw new ContextProviderException(e.getMessage()); 
		}
	}

	@Override
	public void stop() {
		try {
			// Before a successful start() the looper may be null. That exception is only logged.
			dataLooper.stop();
		} catch (Exception e) {
			Log.e("GestureFlickProvider", "General Exception Stopping provider: " + e.getClass().getSimpleName());
		}
	}
}
