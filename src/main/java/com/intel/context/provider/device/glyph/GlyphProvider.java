package com.intel.context.provider.device.glyph;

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
import com.intel.context.option.glyph.GlyphOptionBuilder;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.PlatformUtil;

/**
 * Provider for Glyph context.
 * 
 * {@link Item} published by this Provider: {@link ContextType#GLYPH}
 */

public final class GlyphProvider implements IStateProvider {

	/** Factory for data loopers. */
	private CSDKDataLooperFactory dataLooperFactory;
	/** DataLooper {@link IDataLooper} for glyph. */
	private IDataLooper dataLooper;
	/** Glyph items creator. */
	private IItemCreator itemCreator;
	/** Individual item publications are sent to this registry. */
	private ItemPublisherCallback itemRegistry;
	/** Factory to create items from their string form. */
	private IItemFactory itemFactory = new IItemFactory() {

		@Override
		public Item create(final String itemAsString) {
			// This runs on registry callbacks, which can only arrive after start() has assigned
			// itemCreator.
			return itemCreator.create(itemAsString);
		}
	};

	/**
	 * Creates a new Glyph context provider.
	 * 
	 * @param itemRegistry {@link ItemPublisherCallback} Listener
	 * @param dataLooperFactory {@link CSDKDataLooperFactory} Factory for data loopers.
	 */
	public GlyphProvider(final ItemPublisherCallback itemRegistry,
		final CSDKDataLooperFactory dataLooperFactory) {
		this.dataLooperFactory = dataLooperFactory;
		this.itemRegistry = itemRegistry;
		// The registry keeps this factory. The creator it uses is supplied later by start().
		this.itemRegistry.setItemFactory(this.itemFactory);
	}

	@Override
	public void start(final Context context, final IProviderPublisher publisher, final Bundle bundle) throws ContextProviderException {
		try {
			// In the case of no options, we'll use the default
			Bundle optionBundle = bundle;
			// Without an "option" string, the whole default GlyphOptionBuilder bundle is used, not
			// just its option value.
			if (bundle == null || bundle.getString("option") == null) {
				optionBundle = new GlyphOptionBuilder().toBundle();
			}
			String options = optionBundle.getString("option");
			// One batching flag drives both the looper and the creator, so they agree on the item
			// format.
			boolean batchingEnabled = PlatformUtil.isSupportedFromOptions(optionBundle);
			// A null looper is not checked. It fails at setTag and is rethrown below.
			dataLooper = dataLooperFactory.create("Glyph", batchingEnabled);
			itemCreator = ItemCreatorFactory.getItemCreator(ContextType.GLYPH, batchingEnabled);

			// Pass the Publisher instance to IDataLooper so that it publishes via it
			dataLooper.setTag(publisher);

			// Start publishing with CSDK
			dataLooper.start(context, itemRegistry, options);
		} catch (Exception e) {
			throw new ContextProviderException(e.getMessage());
		}
	}

	@Override
	public void stop() {
		try {
			// Stopping before a successful start hits a null looper. The error is logged, not
			// thrown.
			dataLooper.stop();
		} catch (Exception e) {
			Log.e("GlyphProvider", "General Exception Stopping provider: " + e.getClass().getSimpleName());
		}
	}
}
