package com.intel.context.provider.device.energyexpenditure;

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
import com.intel.context.option.energyexpenditure.EEOptionBuilder;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.PlatformUtil;

/**
 * Provider for Energy Expenditure.
 * The "calc-freq" option is passed on to the item creator.
 * 
 * {@link Item} published by this Provider: {@link ContextType#ENERGY_EXPENDITURE}
 */
public final class EnergyExpenditureProvider implements IStateProvider {

	/** Factory for data loopers. */
	private CSDKDataLooperFactory dataLooperFactory;	
	/** DataLooper {@link IDataLooper} for energy expenditure. */
	private IDataLooper dataLooper;
	/** Energy Expenditure items creator. */
	private IItemCreator itemCreator;
	/** Flag to decide whether to calculate freq related things. */
	private boolean calcFreq = false;
	/** Flag to decide whether batching is enabled. */
	private boolean batchingEnabled;
	/** Individual item publications are sent to this registry. */
	private ItemPublisherCallback itemRegistry;
	/** Factory to create items from their string form. */
	private IItemFactory itemFactory = new IItemFactory() {

		@Override
		public Item create(final String itemAsString) {
			// itemCreator and calcFreq are read only when the registry calls back. start() must
			// assign both before dataLooper.start(), or incoming strings would reach a null
			// creator.
			return itemCreator.create(itemAsString, calcFreq);
		}
	};

	/**
	 * Creates a new Energy Expenditure provider.
	 * 
	 * @param itemRegistry {@link ItemPublisherCallback} Listener
	 * @param dataLooperFactory {@link CSDKDataLooperFactory} Factory for data loopers.
	 */
	public EnergyExpenditureProvider(final ItemPublisherCallback itemRegistry,
		final CSDKDataLooperFactory dataLooperFactory) {
		this.dataLooperFactory = dataLooperFactory;
		this.itemRegistry = itemRegistry;
		// The factory is registered at construction, but the fields it reads are filled in only by
		// start().
		this.itemRegistry.setItemFactory(this.itemFactory);
	}

	@Override
	public void start(final Context context, 
		final IProviderPublisher publisher, final Bundle bundle) throws ContextProviderException {
		try {
			// In the case of no options, we'll use the default
			Bundle optionBundle = bundle; 
			// A bundle without an "option" string is replaced whole by the default bundle. Any
			// "calc-freq" or batching values it carried are ignored.
			if (bundle == null || bundle.getString("option") == null) {
				optionBundle = new EEOptionBuilder().toBundle();
			}

			String options = optionBundle.getString("option");
			// This is read from the same bundle that supplied "option". It is false when the key
			// is absent.
			calcFreq = optionBundle.getBoolean("calc-freq", false);
			this.batchingEnabled = PlatformUtil.isSupportedFromOptions(optionBundle);
			// The same batching flag goes to the looper and to the item creator, so the strings
			// produced and the parser reading them agree.
			dataLooper = dataLooperFactory.create("EnergyExpenditure", this.batchingEnabled);
			// A null looper or creator means the device cannot serve this context type. These
			// throws are caught below and rethrown with their message.
			if (dataLooper == null) {
				throw new ContextProviderException(" Energy Expenditure provider is not supported on this device. ");
			}

			itemCreator = ItemCreatorFactory.getItemCreator(ContextType.ENERGY_EXPENDITURE, this.batchingEnabled);
			if (itemCreator == null) {
				throw new ContextProviderException(" Energy Expenditure provider is not supported on this device. ");
			}

			// Pass the Publisher instance to IDataLooper so that it publishes via it
			dataLooper.setTag(publisher);

			// Start publishing with CSDK
			dataLooper.start(context, this.itemRegistry, options);

		} catch (Exception e) {
			// Every failure, including the two explicit throws above, comes out as a
			// ContextProviderException carrying only the original message.
			throw new ContextProviderException(e.getMessage());
		}
	}

	@Override
	public void stop() {
		try {
			// If start() never succeeded, dataLooper may be null. The resulting exception is only
			// logged, so stop() never throws.
			dataLooper.stop();
		} catch (Exception e) {
			Log.e("EnergyExpenditure", "General Exception Stopping provider: " + e.getClass().getSimpleName());
		}
	}

}
