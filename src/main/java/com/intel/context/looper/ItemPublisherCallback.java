package com.intel.context.looper;

import android.util.Log;

import com.intel.aware.csp.datalooper.IDataLooper;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.item.IItemFactory;
import com.intel.context.item.Item;
import com.intel.context.provider.IProviderPublisher;

/**
 * This class implements the callback interface from the IDataLooper and updates it's state to the providerPublisher.
 */
public class ItemPublisherCallback implements IDataLooper.Callback {

	/**
	 * Item factory to create the item state.
	 */
	private IItemFactory itemFactory;

	/**
	 * The context type.
	 */
	private ContextType contextType;

	/**
	 * Logger Tag.
	 */
	private static final String TAG = "com.intel.context.d.a";

	/**
	 * The constructor of this class.
	 * 
	 * @param ctxType
	 *            The context type.
	 */
	public ItemPublisherCallback(ContextType ctxType) {
		this.contextType = ctxType;
	}

	/**
	 * This method sets the item factory.
	 * 
	 * @param itemFat
	 *            The item factory to create the item.
	 */
	public final void setItemFactory(IItemFactory itemFat) {
		this.itemFactory = itemFat;
	}

	@Override
	public void onStarted(IDataLooper looper) {

	}

	/**
	 * The looper's tag must hold the IProviderPublisher for this provider, otherwise the cast
	 * throws ClassCastException.
	 */
	@Override
	public void onData(IDataLooper looper, String data) {

		// Getting provide publisher from the IDataLooper object.
		IProviderPublisher providerPublisher = (IProviderPublisher) looper
				.getTag();

		Item item;

		try {
			// A missing factory is logged and this data is dropped, and the exception is caught
			// just below, so it never reaches the looper.
			if (itemFactory == null) {
				Log.e(TAG, "Error getting IItemFactory. Please set IItemFactory.");
				throw new ContextProviderException("IItemFactory not set.");
			}
			item = itemFactory.create(data);
			// A null item from the factory means this data produces no state update.
			if (item != null) {
				providerPublisher.updateState(item);
			}
		} catch (ContextProviderException e) {
			Log.e(TAG, "IItemFactory not set: " + e.getMessage());
		}
	}

	/**
	 * Every looper error goes out as CONTEXT_SENSING_ERROR for this callback's context type, with
	 * the looper's text as the message.
	 */
	@Override
	public void onError(IDataLooper looper, String data) {
		// Getting provide publisher from the IDataLooper object.
		IProviderPublisher providerPublisher = (IProviderPublisher) looper
				.getTag();

		providerPublisher.onError(new ContextError(data,
				ErrorCode.CONTEXT_SENSING_ERROR, contextType));

	}

	@Override
	public void onStopped(IDataLooper looper) {

	}

}
