/*
 * Adapts a device-position data looper into a context state provider. The constructor gives the
 * data source an item factory that defers to the item creator chosen later. start fills in default
 * options when needed, creates the looper and the DEVICE_POSITION item creator from the
 * platform-support flag, tags the looper with the publisher and starts it. stop only stops the
 * looper and logs any failure.
 */
package com.intel.context.provider.device.position;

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
import com.intel.context.option.deviceposition.DevicePositionOptionBuilder;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.PlatformUtil;

/**
 * Provides context on device position
 */
public final class DevicePositionProvider implements IStateProvider {
    private CSDKDataLooperFactory looperFactory;
    private IItemCreator itemCreator;
    private ItemPublisherCallback dataSource;
    private IDataLooper dataLooper;

    /**
     * The creator is read when each item is created, so the factory needs start to have run first.
     */
    private IItemFactory itemFactory = new IItemFactory() {
        @Override
        public Item create(String s) {
            return itemCreator.create(s);
        }
    };

    /**
     * The factory is registered at construction, so the data source already has it when start
     * launches the looper.
     */
    public DevicePositionProvider(ItemPublisherCallback dataSource, CSDKDataLooperFactory looperFactory) {
        this.looperFactory = looperFactory;

        this.dataSource = dataSource;
        this.dataSource.setItemFactory(itemFactory);
    }

    @Override
    public void start(Context context, IProviderPublisher publisher, Bundle config) throws ContextProviderException {
        try {
            // Without a bundle or an "option" string, the builder's default bundle replaces the
            // given one, and any other keys are lost.
            if (config == null || config.getString("option") == null) {
                config = new DevicePositionOptionBuilder().toBundle();
            }
            String option = config.getString("option");
            // One support flag selects both the looper and the item creator, so they match.
            boolean isSupported = PlatformUtil.isSupportedFromOptions(config);
            dataLooper = looperFactory.create("DevicePosition", isSupported);
            itemCreator = ItemCreatorFactory.getItemCreator(ContextType.DEVICE_POSITION, isSupported);
            // Tagging happens before start, so the publisher is attached when the first data
            // arrives.
            dataLooper.setTag(publisher);
            dataLooper.start(context, dataSource, option);
        } catch (Exception e) {
            throw new ContextProviderException(e.getMessage());
        }
    }

    @Override
    public void stop() {
        try {
            dataLooper.stop();
        } catch (Exception e) {
            Log.e("DevicePositionProvider","General Exception Stopping provider: "+e.getClass().getSimpleName());
        }
    }
}
