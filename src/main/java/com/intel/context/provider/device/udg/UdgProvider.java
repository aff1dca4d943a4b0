/*
 * Publishes user defined gesture items in the same way: the constructor gives the context manager
 * an item factory, start builds a data looper named "UserDefinedGesture" and a matching item
 * creator from the options, and stop halts the looper. Whether the data is native is decided once
 * per start from the options bundle. That one flag drives both the looper and the creator choice,
 * so the two stay consistent.
 */
package com.intel.context.provider.device.udg;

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
import com.intel.context.option.udg.UDGOptionBuilder;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.PlatformUtil;

/**
 * Provides the user defined gesture state.
 */
public final class UdgProvider implements IStateProvider {

    private IItemCreator itemCreator;
    private IDataLooper dataLooper;
    private CSDKDataLooperFactory dataLooperFactory;
    private IItemFactory itemFactory;
    private ItemPublisherCallback contextManager;

    /**
     * Class constructor.
     *
     * @param contextManager receives the item factory used to build the published items.
     * @param dataLooperFactory creates the data looper for the provider.
     */
    public UdgProvider(ItemPublisherCallback contextManager,
            CSDKDataLooperFactory dataLooperFactory) {
        // The anonymous factory reads itemCreator on each call rather than capturing its value, so
        // it works only once start has set the field.
        itemFactory = new IItemFactory() {
            @Override
            public Item create(String rawData) {
                return itemCreator.create(rawData);
            }
        };

        this.dataLooperFactory = dataLooperFactory;
        this.contextManager = contextManager;
        this.contextManager.setItemFactory(itemFactory);
    }

    @Override
    public void start(Context context, IProviderPublisher publisher, Bundle options)
            throws ContextProviderException {
        /**
         * Getting option for the provider, if the options is NULL, it creates a new one.
         */

        try {
            Bundle optionsBundle;

            // Falls back to the UDGOptionBuilder defaults when no bundle is given or the bundle
            // has no "option" string; a bundle that has that string is used as it is.
            if (options == null || options.getString("option") == null) {
                optionsBundle = new UDGOptionBuilder().toBundle();
            } else {
                optionsBundle = options;
            }

            String userDefinedGesturesOption = optionsBundle.getString("option");
            boolean isNativeData = PlatformUtil.isSupportedFromOptions(optionsBundle);
            dataLooper = dataLooperFactory.create("UserDefinedGesture", isNativeData);

            itemCreator =
                    ItemCreatorFactory.getItemCreator(ContextType.USER_DEFINED_GESTURE,
                            isNativeData);

            // The publisher travels with the looper as its tag; this provider keeps no reference
            // to it.
            dataLooper.setTag(publisher);
            dataLooper.start(context, contextManager, userDefinedGesturesOption);

        } catch (Exception e) {
            // Any failure in this block, including an unusable options bundle, surfaces as a
            // ContextProviderException that carries only the message.
            throw new ContextProviderException(e.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop() {
        try {
            // Stop the data looper
            dataLooper.stop();
        } catch (Exception e) {
            // Errors from stopping are logged with just the exception class name and are not
            // rethrown.
            Log.e("UDG", "General Exception Stopping provider: " + e.getClass().getSimpleName());
        }
    }
}
