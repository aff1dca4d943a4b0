package com.intel.context.provider.device.instantactivity;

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
import com.intel.context.option.instantactivity.InstantActivityOptionBuilder;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.PlatformUtil;

/**
 * State provider for instant activity items, fed by a data looper.
 */
public final class InstantActivityProvider implements IStateProvider {

    // Receives this provider's item factory and is handed to the data looper
    private ItemPublisherCallback itemRegistry;
    // Tracks information for adapting between client items and internal items.
    private IItemCreator itemCreator;
    // Creates the data looper on start
    private CSDKDataLooperFactory dataLooperFactory;
    // Data looper that publishes this provider's items
    private IDataLooper dataLooper;

    /**
     * Creates a new InstantActivity state provider.
     *
     * @param itemRegistry receives this provider's item factory
     */
    public InstantActivityProvider(final ItemPublisherCallback itemRegistry, final CSDKDataLooperFactory dataLooperFactory) {
        // The field initializer for itemFactory runs before this constructor body, so the registry
        // receives a non-null factory here.
        this.dataLooperFactory = dataLooperFactory;
        this.itemRegistry = itemRegistry;
        // The factory is registered now, but create() reads itemCreator, which is assigned only in
        // start(). Items can only be requested after start().
        this.itemRegistry.setItemFactory(itemFactory);
    }

    /**
     * Item ids are turned into items by whatever IItemCreator start() selected for the current
     * CSDK support.
     */
    private IItemFactory itemFactory = new IItemFactory() {

        @Override
        public Item create(String itemId) {
            return InstantActivityProvider.this.itemCreator.create(itemId);
        }
    };

    @Override
    public void start(Context context, IProviderPublisher publisher, Bundle options) throws ContextProviderException {
        try {
            final String tag = "option";
            // A missing bundle or a missing "option" string replaces the whole bundle with builder
            // defaults, so the CSDK check below also reads the defaults.
            if ((options == null) || (options.getString(tag) == null)) {
                options = new InstantActivityOptionBuilder().toBundle();
            }
            final String optionValue = options.getString(tag);

            // Check from the options whether the CSDK interface is supported
            boolean supportCSDK = PlatformUtil.isSupportedFromOptions(options);

            // Construct IDataLooper via CSDKDataLooperFactory
            dataLooper = dataLooperFactory.create("InstantActivity", supportCSDK);

            // Construct any needed IItemCreator via ItemCreatorFactory
            this.itemCreator = ItemCreatorFactory.getItemCreator(ContextType.INSTANT_ACTIVITY, supportCSDK);

            dataLooper.setTag(publisher);
            dataLooper.start(context, itemRegistry, optionValue);
        } catch (Exception e) {
            // Any failure, including a null publisher or factory, becomes a
            // ContextProviderException carrying only the message. The original type and stack
            // trace are dropped.
            throw new ContextProviderException(e.getMessage());
        }
    }

    @Override
    public void stop() {
        try {
            // Before start() dataLooper is null; the resulting exception is caught and only
            // logged.
            dataLooper.stop();
        } catch (Exception e) {
            Log.e("InstantActivityProvider", "General Exception Stopping provider: " + e.getClass().getSimpleName());
        }
    }
}
