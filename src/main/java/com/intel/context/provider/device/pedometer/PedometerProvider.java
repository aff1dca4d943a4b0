package com.intel.context.provider.device.pedometer;

import android.os.Bundle;

import com.intel.aware.csp.datalooper.CSDKDataLooperFactory;
import com.intel.context.item.ContextType;
import com.intel.context.looper.ItemPublisherCallback;
import com.intel.context.option.pedometer.PedometerOptionBuilder;
import com.intel.context.provider.device.HubStateProvider;

/**
 * State provider for pedometer items, from the "StepCounter" hub looper.
 */
public final class PedometerProvider extends HubStateProvider {

    /**
     * Creates a new pedometer state provider.
     *
     * @param itemRegistry receives this provider's item factory
     * @param dataLooperFactory creates the data looper on start
     */
    public PedometerProvider(final ItemPublisherCallback itemRegistry, final CSDKDataLooperFactory dataLooperFactory) {
        super(itemRegistry, dataLooperFactory, "StepCounter", ContextType.PEDOMETER);
    }

    @Override
    protected Bundle defaultOptions() {
        return new PedometerOptionBuilder().toBundle();
    }
}
