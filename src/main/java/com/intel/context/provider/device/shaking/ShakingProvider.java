package com.intel.context.provider.device.shaking;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.aware.csp.datalooper.CSDKDataLooperFactory;
import com.intel.aware.csp.datalooper.IDataLooper;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.IItemFactory;
import com.intel.context.item.Item;
import com.intel.context.item.ShakingItem;
import com.intel.context.looper.ItemPublisherCallback;
import com.intel.context.option.shaking.ShakingOptionBuilder;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.PlatformUtil;

/**
 * State provider for shaking items. It has the same lifecycle as LiftProvider, with the "Shaking" looper
 * name and ContextType.SHAKING.
 */
public final class ShakingProvider implements IStateProvider {

    // Receives this provider's item factory and is handed to the data looper
    private ItemPublisherCallback itemRegistry;
    // Creates the data looper on start
    private CSDKDataLooperFactory dataLooperFactory;
    // Data looper that publishes this provider's items
    private IDataLooper dataLooper;

    /**
     * Creates a new shaking state provider.
     *
     * @param itemRegistry receives this provider's item factory
     * @param dataLooperFactory creates the data looper on start
     */
    public ShakingProvider(final ItemPublisherCallback itemRegistry, final CSDKDataLooperFactory dataLooperFactory) {
        this.dataLooperFactory = dataLooperFactory;
        this.itemRegistry = itemRegistry;
        this.itemRegistry.setItemFactory(itemFactory);
    }

    private IItemFactory itemFactory = new IItemFactory() {

        @Override
        public Item create(String itemId) {
            // A shake carries no values: each event of the looper is one shake.
            return new ShakingItem();
        }
    };

    @Override
    public void start(Context context, IProviderPublisher publisher, Bundle options) throws ContextProviderException {
        try {
            final String tag = "option";
            if ((options == null) || (options.getString(tag) == null)) {
                options = new ShakingOptionBuilder().toBundle();
            }
            final String optionValue = options.getString(tag);

            // Check from the options whether the CSDK interface is supported
            boolean supportCSDK = PlatformUtil.isSupportedFromOptions(options);

            dataLooper = dataLooperFactory.create("Shaking", supportCSDK);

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
            Log.e("ShakingProvider", "General Exception Stopping provider: " + e.getClass().getSimpleName());
        }
    }
}
