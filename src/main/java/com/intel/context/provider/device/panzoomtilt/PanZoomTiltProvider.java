package com.intel.context.provider.device.panzoomtilt;

import android.os.Bundle;

import com.intel.aware.csp.datalooper.CSDKDataLooperFactory;
import com.intel.context.item.ContextType;
import com.intel.context.looper.ItemPublisherCallback;
import com.intel.context.provider.device.HubStateProvider;

/**
 * State provider for pan-zoom-tilt items, from the "PanZoomTilt" hub looper.
 */
public final class PanZoomTiltProvider extends HubStateProvider {

    /**
     * Creates a new pan-zoom-tilt state provider.
     *
     * @param itemRegistry receives this provider's item factory
     * @param dataLooperFactory creates the data looper on start
     */
    public PanZoomTiltProvider(final ItemPublisherCallback itemRegistry, final CSDKDataLooperFactory dataLooperFactory) {
        super(itemRegistry, dataLooperFactory, "PanZoomTilt", ContextType.PANZOOMTILT);
    }

    @Override
    protected Bundle defaultOptions() {
        // There is no option builder for this type; the gyroscope looper sets its own rate.
        return null;
    }
}
