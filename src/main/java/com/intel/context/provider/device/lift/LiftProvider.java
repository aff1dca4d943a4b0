package com.intel.context.provider.device.lift;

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
import com.intel.context.option.lift.LiftOptionBuilder;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.PlatformUtil;

/**
 * State provider for lift items. It has the same lifecycle as InstantActivityProvider, with the
 * "Lift" looper name and ContextType.LIFT.
 */
public final class LiftProvider  implements IStateProvider {

    // Receives this provider's item factory and is handed to the data looper
    private ItemPublisherCallback itemRegistry;
    // Tracks information for adapting between client items and internal items.
    private IItemCreator itemCreator;
    // Creates the data looper on start
    private CSDKDataLooperFactory dataLooperFactory;
    // Data looper that publishes this provider's items
    private IDataLooper dataLooper;

    /**
     * Creates a new Lift state provider.
     *
     * @param itemRegistry receives this provider's item factory
     */
    public LiftProvider(final ItemPublisherCallback itemRegistry, final CSDKDataLooperFactory dataLooperFactory) {
        this.dataLooperFactory = dataLooperFactory;
        this.itemRegistry = itemRegistry;
        // itemFactory is already initialized here, but its create() needs the itemCreator that
        // start() assigns.
        this.itemRegistry.setItemFactory(itemFactory);
    }

    private IItemFactory itemFactory = new IItemFactory() {

        @Override
        public Item create(String itemId) {
            return LiftProvider.this.itemCreator.create(itemId);
        }
    };

    @Override
    public void start(Context context, IProviderPublisher publisher, Bundle options) throws ContextProviderException {
        try {
            final String tag = "option";
            // A missing bundle or a missing "option" string swaps in the builder defaults, which
            // also feed the CSDK check.
            if ((options == null) || (options.getString(tag) == null)) {
                options = new LiftOptionBuilder().toBundle();
            }
            final String optionValue = options.getString(tag);

            // Check from the options whether the CSDK interface is supported
            boolean supportCSDK = PlatformUtil.isSupportedFromOptions(options);

            // Construct IDataLooper via CSDKDataLooperFactory
            dataLooper = dataLooperFactory.create("Lift", supportCSDK);

            // Construct any needed IItemCreator via ItemCreatorFactory
            this.itemCreator = ItemCreatorFactory.getItemCreator(ContextType.LIFT, supportCSDK);

            dataLooper.setTag(publisher);
            dataLooper.start(context, itemRegistry, optionValue);
        } catch (Exception e) {
            // Only the message survives; the cause's type and stack trace are lost.
            throw new ContextProviderException(e.getMessage());
        }
    }

    @Override
    public void stop() {
        try {
            // Calling stop() before start() hits a null dataLooper; the exception is logged, not
            // thrown.
            dataLooper.stop();
        } catch (Exception e) {
            Log.e("LiftProvider", "General Exception Stopping provider: " + e.getClass().getSimpleName());
        }
    }
}
