package com.intel.context.provider.device.activity;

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
import com.intel.context.option.activity.ActivityOptionBuilder;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.PlatformUtil;

/**
 * State provider for activity recognition items. It has the same lifecycle as LiftProvider, with the "Activity" looper
 * name and ContextType.ACTIVITY_RECOGNITION.
 */
public final class ActivityRecognitionProvider implements IStateProvider {

    // Receives this provider's item factory and is handed to the data looper
    private ItemPublisherCallback itemRegistry;
    // Builds the items from the looper's data
    private IItemCreator itemCreator;
    // Creates the data looper on start
    private CSDKDataLooperFactory dataLooperFactory;
    // Data looper that publishes this provider's items
    private IDataLooper dataLooper;

    /**
     * Creates a new activity recognition state provider.
     *
     * @param itemRegistry receives this provider's item factory
     * @param dataLooperFactory creates the data looper on start
     */
    public ActivityRecognitionProvider(final ItemPublisherCallback itemRegistry, final CSDKDataLooperFactory dataLooperFactory) {
        this.dataLooperFactory = dataLooperFactory;
        this.itemRegistry = itemRegistry;
        this.itemRegistry.setItemFactory(itemFactory);
    }

    private IItemFactory itemFactory = new IItemFactory() {

        @Override
        public Item create(String itemId) {
            return ActivityRecognitionProvider.this.itemCreator.create(itemId);
        }
    };

    @Override
    public void start(Context context, IProviderPublisher publisher, Bundle options) throws ContextProviderException {
        try {
            final String tag = "option";
            if ((options == null) || (options.getString(tag) == null)) {
                options = new ActivityOptionBuilder().toBundle();
            }
            final String optionValue = options.getString(tag);

            // Check from the options whether the CSDK interface is supported
            boolean supportCSDK = PlatformUtil.isSupportedFromOptions(options);

            dataLooper = dataLooperFactory.create("Activity", supportCSDK);
            this.itemCreator = ItemCreatorFactory.getItemCreator(ContextType.ACTIVITY_RECOGNITION, supportCSDK);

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
            Log.e("ActivityRecognitionProvider", "General Exception Stopping provider: " + e.getClass().getSimpleName());
        }
    }
}
