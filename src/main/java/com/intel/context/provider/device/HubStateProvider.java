package com.intel.context.provider.device;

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
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.PlatformUtil;

/**
 * State provider fed by one sensor hub looper, with the same lifecycle as LiftProvider: the
 * subclasses name the looper, the context type and the default options.
 */
public abstract class HubStateProvider implements IStateProvider {

    // Receives this provider's item factory and is handed to the data looper
    private ItemPublisherCallback itemRegistry;
    // Builds the items from the looper's data
    private IItemCreator itemCreator;
    // Creates the data looper on start
    private CSDKDataLooperFactory dataLooperFactory;
    // Data looper that publishes this provider's items
    private IDataLooper dataLooper;
    private final String looperName;
    private final ContextType contextType;

    /**
     * @param itemRegistry receives this provider's item factory
     * @param dataLooperFactory creates the data looper on start
     * @param looperName name of the hub looper
     * @param contextType type of the items
     */
    protected HubStateProvider(final ItemPublisherCallback itemRegistry, final CSDKDataLooperFactory dataLooperFactory,
            final String looperName, final ContextType contextType) {
        this.dataLooperFactory = dataLooperFactory;
        this.itemRegistry = itemRegistry;
        this.looperName = looperName;
        this.contextType = contextType;
        this.itemRegistry.setItemFactory(itemFactory);
    }

    private IItemFactory itemFactory = new IItemFactory() {

        @Override
        public Item create(String itemId) {
            return createItem(itemCreator, itemId);
        }
    };

    /** @return the options used when none are given, or null to start the looper without options */
    protected abstract Bundle defaultOptions();

    /** Makes the item of one looper event. */
    protected Item createItem(IItemCreator creator, String itemId) {
        return creator.create(itemId);
    }

    @Override
    public void start(Context context, IProviderPublisher publisher, Bundle options) throws ContextProviderException {
        try {
            final String tag = "option";
            if ((options == null) || (options.getString(tag) == null)) {
                Bundle defaults = defaultOptions();
                options = (defaults == null) ? options : defaults;
            }
            final String optionValue = (options == null) ? null : options.getString(tag);

            // Check from the options whether the CSDK interface is supported
            boolean supportCSDK = PlatformUtil.isSupportedFromOptions(options);

            dataLooper = dataLooperFactory.create(looperName, supportCSDK);
            this.itemCreator = ItemCreatorFactory.getItemCreator(contextType, supportCSDK);

            dataLooper.setTag(publisher);
            dataLooper.start(context, itemRegistry, optionValue);
        } catch (Exception e) {
            throw new ContextProviderException(e.getMessage());
        }
    }

    @Override
    public void stop() {
        try {
            dataLooper.stop();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "General Exception Stopping provider: " + e.getClass().getSimpleName());
        }
    }
}
