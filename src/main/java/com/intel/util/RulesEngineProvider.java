package com.intel.util;

import android.content.Context;

import com.intel.context.action.ActionExecutor;
import com.intel.context.action.ExecutorRegistry;
import com.intel.context.auth.AuthInternal;
import com.intel.context.core.ContextFacade;
import com.intel.context.rules.engine.state.StateCollectorFactory;
import com.intel.context.statemanager.StateApi;
import com.intel.context.statemanager.StateManager;
import com.intel.context.strategy.CloudSyncManager;
import com.intel.context.strategy.StrategyLoader;
import com.intel.context.strategy.StrategySetter;
import com.intel.context.strategy.storage.ItemStorage;

/**
 * Creates and hands out the single instances the SDK shares: the state manager, the state
 * collector factory of the rules engine and the cloud sync manager, which is also the
 * historical storage.
 */
public final class RulesEngineProvider {

    private static StateCollectorFactory stateCollectorFactory = null;

    private RulesEngineProvider() {
    }

    /**
     * The state manager is built with the action executor the providers publish through, so the
     * items they publish reach its listeners.
     *
     * @return The state manager
     */
    public static synchronized StateApi getStateApi() {
        StateManager stateManager = StateManager.getInstance();
        if (stateManager == null) {
            stateManager = StateManager.create(ExecutorRegistry.getInstance());
        }
        return stateManager;
    }

    /**
     * @return The state collector factory of the rules engine
     */
    public static synchronized StateCollectorFactory getStateCollectorFactory() {
        if (stateCollectorFactory == null) {
            stateCollectorFactory = new StateCollectorFactory();
        }
        return stateCollectorFactory;
    }

    /**
     * @return The rules engine, that is the state collector factory
     */
    public static StateCollectorFactory getRulesEngine() {
        return getStateCollectorFactory();
    }

    /**
     * @param context Application context
     * @return The strategy setter for the item sync strategies
     */
    public static synchronized StrategySetter getInstance(Context context) {
        CloudSyncManager manager = CloudSyncManager.getInstance();
        if (manager == null) {
            Context appContext = context.getApplicationContext();
            ActionExecutor executor = ExecutorRegistry.getInstance();
            manager = CloudSyncManager.createInstance(executor, new ItemStorage(appContext),
                    (StateManager) getStateApi(), new ContextFacade(), appContext,
                    AuthInternal.getInstance(appContext));
            new StrategyLoader(appContext, manager, executor).applyStrategies();
        }
        return manager;
    }

    /**
     * @param context Application context
     * @return The historical storage
     */
    public static StrategySetter getHistoricalStorage(Context context) {
        return getInstance(context);
    }
}
