/*
 * Publishes terminal context items by running a data looper that feeds raw data to the context
 * manager, which turns it into items through the factory registered here. The constructor
 * registers that factory once, start picks the looper and the item creator from the options, and
 * stop halts the looper. The factory reads itemCreator on each call, so it can build items only
 * after start has assigned one.
 */
package com.intel.context.provider.device.terminal;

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
import com.intel.context.option.terminalcontext.TerminalContextOptionBuilder;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.PlatformUtil;

/**
 * Provides the terminal context state.
 */
public final class TerminalContextProvider implements IStateProvider {

    private IItemCreator itemCreator;
    private IDataLooper dataLooper;
    private CSDKDataLooperFactory dataLooperFactory;
    private IItemFactory itemFactory;
    private ItemPublisherCallback contextManager;

    public TerminalContextProvider(ItemPublisherCallback contextManager,
            CSDKDataLooperFactory dataLooperFactory) {
        // Delegates to the itemCreator field at call time, so when start picks a different creator
        // the factory uses it without being registered again.
        itemFactory = new IItemFactory() {
            @Override
            public Item create(String rawData) {
                return itemCreator.create(rawData);
            }
        };

        this.dataLooperFactory = dataLooperFactory;
        this.contextManager = contextManager;
        this.contextManager.setItemFactory(itemFactory);
    }

    @Override
    public void start(Context context, IProviderPublisher publisher, Bundle options)
            throws ContextProviderException {

        try {
            //Get option for TerminalContext, default to TerminalContextOptionBuilder's bundle
            Bundle optionsBundle;

            // If the bundle lacks the "option" string, the builder's default bundle replaces it
            // entirely, so any other keys the caller passed are ignored as well.
            if (options == null || options.getString("option") == null) {
                optionsBundle = new TerminalContextOptionBuilder().toBundle();
            } else {
                optionsBundle = options;
            }

            String tcOption = optionsBundle.getString("option");
            boolean isNativeData = PlatformUtil.isSupportedFromOptions(optionsBundle);
            dataLooper = dataLooperFactory.create("TerminalContext", isNativeData);

            // Assigned before the looper starts, so raw data arriving through contextManager
            // already finds a creator.
            itemCreator = ItemCreatorFactory.getItemCreator(ContextType.TERMINAL_CONTEXT,
                    isNativeData);
            dataLooper.setTag(publisher);
            dataLooper.start(context, contextManager, tcOption);

        } catch (Exception e) {
            // Only the message is kept; the original exception's type and stack trace are not
            // attached.
            throw new ContextProviderException(e.getMessage());
        }
    }

    @Override
    public void stop() {
        try {
            // Stop the data looper
            dataLooper.stop();
        } catch (Exception e) {
            Log.e("TerminalContextProvider",
                    "General Exception Stopping provider: " + e.getClass().getSimpleName());
        }
    }

}
