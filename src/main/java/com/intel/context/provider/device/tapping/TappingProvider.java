package com.intel.context.provider.device.tapping;

import android.os.Bundle;

import com.intel.aware.csp.datalooper.CSDKDataLooperFactory;
import com.intel.context.item.ContextType;
import com.intel.context.looper.ItemPublisherCallback;
import com.intel.context.option.tapping.TappingOptionBuilder;
import com.intel.context.provider.device.HubStateProvider;

/**
 * State provider for tapping items, from the "Tapping" hub looper.
 */
public final class TappingProvider extends HubStateProvider {

    /**
     * Creates a new tapping state provider.
     *
     * @param itemRegistry receives this provider's item factory
     * @param dataLooperFactory creates the data looper on start
     */
    public TappingProvider(final ItemPublisherCallback itemRegistry, final CSDKDataLooperFactory dataLooperFactory) {
        super(itemRegistry, dataLooperFactory, "Tapping", ContextType.TAPPING);
    }

    @Override
    protected Bundle defaultOptions() {
        return new TappingOptionBuilder().toBundle();
    }
}
