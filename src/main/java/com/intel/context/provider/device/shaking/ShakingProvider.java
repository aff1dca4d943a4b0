package com.intel.context.provider.device.shaking;

import android.os.Bundle;

import com.intel.aware.csp.datalooper.CSDKDataLooperFactory;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.item.ShakingItem;
import com.intel.context.item.itemcreator.IItemCreator;
import com.intel.context.looper.ItemPublisherCallback;
import com.intel.context.option.shaking.ShakingOptionBuilder;
import com.intel.context.provider.device.HubStateProvider;

/**
 * State provider for shaking items, from the "Shaking" hub looper.
 */
public final class ShakingProvider extends HubStateProvider {

    /**
     * Creates a new shaking state provider.
     *
     * @param itemRegistry receives this provider's item factory
     * @param dataLooperFactory creates the data looper on start
     */
    public ShakingProvider(final ItemPublisherCallback itemRegistry, final CSDKDataLooperFactory dataLooperFactory) {
        super(itemRegistry, dataLooperFactory, "Shaking", ContextType.SHAKING);
    }

    @Override
    protected Bundle defaultOptions() {
        return new ShakingOptionBuilder().toBundle();
    }

    @Override
    protected Item createItem(IItemCreator creator, String itemId) {
        // A shake carries no values: each event of the looper is one shake.
        return new ShakingItem();
    }
}
