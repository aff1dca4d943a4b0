package com.intel.context.provider.device.activity;

import android.os.Bundle;

import com.intel.aware.csp.datalooper.CSDKDataLooperFactory;
import com.intel.context.item.ContextType;
import com.intel.context.looper.ItemPublisherCallback;
import com.intel.context.option.activity.ActivityOptionBuilder;
import com.intel.context.provider.device.HubStateProvider;

/**
 * State provider for activity recognition items, from the "Activity" hub looper.
 */
public final class ActivityRecognitionProvider extends HubStateProvider {

    /**
     * Creates a new activity recognition state provider.
     *
     * @param itemRegistry receives this provider's item factory
     * @param dataLooperFactory creates the data looper on start
     */
    public ActivityRecognitionProvider(final ItemPublisherCallback itemRegistry, final CSDKDataLooperFactory dataLooperFactory) {
        super(itemRegistry, dataLooperFactory, "Activity", ContextType.ACTIVITY_RECOGNITION);
    }

    @Override
    protected Bundle defaultOptions() {
        return new ActivityOptionBuilder().toBundle();
    }
}
