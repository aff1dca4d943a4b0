package com.intel.context;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.aware.awareservice.client.AwareClientUtils;
import com.intel.common.SensingHolder;
import com.intel.context.core.ILocalService;
import com.intel.context.core.ServiceConnector;
import com.intel.context.core.ServiceCallback;
import com.intel.context.core.ProviderEnableException;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.item.Custom;
import com.intel.context.item.Item;
import com.intel.context.provider.ContextProviderManager;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.sensing.GetItemCallback;
import com.intel.context.sensing.InitCallback;
import com.intel.context.sensing.SensingEvent;
import com.intel.context.sensing.SensingStatusListener;
import com.intel.context.sensing.SetItemCallback;
import com.intel.context.statemanager.StateApi;
import com.intel.util.RulesEngineProvider;

/**
 * This class is responsible for starting, stopping and managing all actions
 * related with the access to the sensing capabilities from the device where
 * this API it is used. The other APIs responsible for providing access to
 * sensing data are the {@link Historical} and the rules engine.
 * <p>
 * Context is abstracted as states, which is any measurement that can change
 * during the execution of a program. State types do not hold the value of the
 * states, but instead are used as descriptors to retrieve states from the
 * context sensing middleware.
 * <p>
 * Besides the stock types, the user of this API is able to use custom state
 * types, identified by their URN or alias.
 */

public final class Sensing {

    private final static String TAG = Sensing.class.getName();

    /**
     * Static, so it is shared by every Sensing instance. It is set when a bind succeeds and
     * cleared by a successful stop.
     */
    private static ILocalService service = null;
    private Context context = null;
    private ServiceConnector connector = new ServiceConnector();
    private InternalStartServiceCallback serviceCallback = null;
    private SensingStatusListener statusListener;
    private StateApi stateManager;

    /**
     * Constructor.
     * 
     * @param context Application context used to bind the service.
     */
    public Sensing(Context context) {
        if (context == null)
            throw new IllegalArgumentException("Argument 'context' cannot be null.");
        this.context = context;
        // Without a listener, start and stop send no status events.
        serviceCallback = new InternalStartServiceCallback(null, null);
        stateManager = RulesEngineProvider.getStateApi();
        // Called only for its effect, and the returned storage is not kept.
        RulesEngineProvider.getHistoricalStorage(this.context);
        // Only the first instance created is kept by the holder while it stays set.
        SensingHolder.setSensing(this);
    }
    
    /**
     * Constructor with listener.
     * 
     * @param context Application context used to bind the service.
     * @param listener Status listener to receive messages
     */
    public Sensing(Context context, SensingStatusListener listener) {
        if (context == null)
            throw new IllegalArgumentException("Argument 'context' cannot be null.");
        this.context = context;
        this.statusListener = listener;
        // The listener goes to both the callback, for the start event, and the field, for stop
        // events.
        serviceCallback = new InternalStartServiceCallback(listener, null);
        stateManager = RulesEngineProvider.getStateApi();
        RulesEngineProvider.getHistoricalStorage(this.context);
        SensingHolder.setSensing(this);
    }

    /**
     * Internal service callback implementation.
     */
    class InternalStartServiceCallback implements ServiceCallback {

        private SensingStatusListener statusListener;
        private InitCallback initCallback;

        /**
         * Constructor.
         * 
         * @param statusListener Listener for service events
         * @param initCallback Callback for the initialization result
         */
        public InternalStartServiceCallback(SensingStatusListener statusListener,
                final InitCallback initCallback) {
            this.statusListener = statusListener;
            this.initCallback = initCallback;
        }

        /**
         * Set the init callback.
         * 
         * @param initCallback Callback for the initialization result
         */
        public void setOnInitCallback(final InitCallback initCallback) {
            // Null is ignored, so an earlier callback stays in place.
            if (initCallback != null)
                this.initCallback = initCallback;
        }
        
        /**
         * Set the status listener
         * @param statusListener Listener for service events
         */
        public void setOnStatusListener(final SensingStatusListener statusListener) {
            // Null is ignored, so an earlier listener stays in place.
            if (statusListener != null)
                this.statusListener = statusListener;
        }

        @Override
        public void onSuccess(final ILocalService service) {
            // Assigned before the init callback runs, so Sensing methods called inside its
            // onSuccess find the service.
            Sensing.service = service;
            if (this.initCallback != null)
                this.initCallback.onSuccess();
            if (this.statusListener != null)
                this.statusListener.onEvent(new SensingEvent(
                        SensingEvent.Code.SERVICE_STARTED,
                        "Context Daemon started"));
        }

        @Override
        public void onError(final ContextError error) {
            Log.e(TAG, "Error");
            // Errors reach only the init callback, not the status listener. Provider enable
            // failures come through here too.
            if (this.initCallback != null)
                this.initCallback.onError(error);
        }
    }// end class InternalStartServiceCallback

    /**
     * Start the Sensing API.
     * 
     * @param callback {@link InitCallback}: Code to be executed when it ends
     * initializing. IMPORTANT: all Sensing methods should be executed on this
     * callback's onSuccess method.
     */
    public synchronized void start(final InitCallback callback) {
        // A null callback throws. Every other start failure is reported through the callback
        // instead.
        if (callback == null) {
            throw new IllegalArgumentException("Argument 'callback' cannot be null.");
        } else {
            // Binding is skipped while any instance holds the shared service. A second start
            // reports SERVICE_START_ERROR.
            if (service == null) {
                try {
                    serviceCallback.setOnInitCallback(callback);
                    // A true result means the outcome arrives later through serviceCallback. A
                    // false result is reported right away.
                    if (!connector.bind(context, serviceCallback)) {// callback called if success
                        callback.onError(new ContextError(
                                "Error starting Context Daemon. Make sure you included the service reference in the app manifest.",
                                ErrorCode.SERVICE_BOUND_ERROR));
                    }
                } catch (SecurityException e) {
                    // Failures while binding are not thrown. They reach the caller only through
                    // onError.
                    callback.onError(new ContextError("Error starting Context Daemon.", 
                            ErrorCode.SERVICE_SECURITY_ERROR));
                } catch (RuntimeException e) {
                    callback.onError(new ContextError("Error starting Context Daemon.", 
                            ErrorCode.GENERIC_ERROR));
                }
            } else {
                callback.onError(new ContextError("Context Daemon already started.",
                        ErrorCode.SERVICE_START_ERROR));
            }
        }
    }

    /**
     * Stop the Context Sensing Daemon.
     * 
     * @throws IllegalArgumentException if the Context Sensing Daemon was
     * not started.
     */
    public synchronized void stop() {

        // Stop requires a prior successful start on any instance, since service is shared.
        if (context == null || service == null) {
            throw new IllegalArgumentException("Context Daemon was not started before.");
        }
        
        if (service != null) {
            try {
                // Providers are disabled before unbinding. If that fails, it is only logged, and
                // unbinding still goes ahead.
                disableSensing();//make sure all providers are disabled
            } catch (ContextProviderException e) {
                Log.e(TAG, "Exception trying to disable context types sensing");
            }
            try {
                connector.unbind(context);
                // The stopped event is sent before the listener field is cleared.
                if (this.statusListener != null)
                    this.statusListener.onEvent(new SensingEvent(
                        SensingEvent.Code.SERVICE_STOPPED, "Context Daemon stopped"));
                // Clearing service lets start bind again. This is reached only when unbinding
                // succeeds, so after a failure the service stays set and stop can be called again.
                service = null;
                statusListener = null;
            } catch (SecurityException e) {
                Log.e(TAG, "Exception trying to stop Context Daemon.");
                if (statusListener != null)
                    statusListener.onFail(
                            new ContextError("Error stopping Context Daemon",
                                    ErrorCode.SERVICE_SECURITY_ERROR));
            } catch (RuntimeException e) {
                if (statusListener != null)
                    statusListener.onFail(new ContextError("Error starting Context Daemon.", 
                            ErrorCode.GENERIC_ERROR));
            }
        } else {
            Log.w(TAG,
                    "There is no Context Daemon instance"
                    + " or the instance was not started.");
        }
    }


    /**
     * Enable state type sensing.
     * 
     * @param type StateType to be sensed
     * 
     * @param params Map containing parameters in order to be able to configure
     * the new context provider
     * @throws ContextProviderException If the Service is not available, or if
     * the params are inconsistent.
     */
    public synchronized void enableSensing(ContextType type, Bundle params)
            throws ContextProviderException {
        // Type is checked before the service. A null type throws even when the daemon is not
        // started.
        if (type == null) {
            throw new IllegalArgumentException("Argument 'type' cannot be null.");
        }

        if (service == null) {
            Log.e(TAG, "Error enabling context type sensing. "
                    + "Please enable Context Sensing Daemon.");
            throw new ContextProviderException("Context Sensing Daemon not started.");
        }
        try {
            service.enableProvider(type, params);
        } catch (ProviderEnableException e) {
            Log.e(TAG, "Error");
            // Besides throwing, the failure is also passed to the init callback given to start, if
            // any.
            serviceCallback.onError(new ContextError(
                    "Error enabling provider " + type.getShortName(),
                    ErrorCode.PROVIDER_ERROR));
            throw new ContextProviderException(e.getMessage());
        } catch (ContextProviderException e) {
            Log.e(TAG, "Error");
            // The cause's message is appended with no separator. For a short name "x" and message
            // "m", the result is "Error enabling provider - xm".
            throw new ContextProviderException("Error enabling provider - "
                    + type.getShortName() + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Error enabling sensing");
            // Rethrown with the provider short name, and the original message is not kept.
            throw new IllegalArgumentException("Error enabling provider "
                    + type.getShortName());
        }
    }
    
    /**
     * Enable state type sensing for a custom context type.
     * 
     * @param customTypeUrn The custom state type URN identifier to be sensed
     * @param params Map containing parameters in order to be able to configure
     * the new context provider
     * @throws IllegalArgumentException If the parameter is null
     * @throws ContextProviderException If can not start the provider, using the
     * provider id and the provider parameters.
     */
    public synchronized void enableSensing(String customTypeUrn, Bundle params)
            throws ContextProviderException {
        if (customTypeUrn == null) {
            throw new IllegalArgumentException("Argument 'customTypeUrn' cannot be null.");
        }
        // toContextType throws ContextProviderException when an alias is unknown.
        enableSensing(toContextType(customTypeUrn), params);
    }
    
    /**
     * Disable sensing for the specified context type.
     * 
     * @param type The type to disable (can be already started or not)
     * @throws IllegalArgumentException if the type is null
     * @throws ContextProviderException If the Service is not available in the
     * system
     */
    public synchronized void disableSensing(ContextType type) throws ContextProviderException {
        if (type == null) {
            throw new IllegalArgumentException("Argument 'type' cannot be null.");
        }
        if (service == null) {
            Log.e(TAG, "Error disabling context type sensing. "
                    + "Please enable Context Sensing Daemon.");
            throw new ContextProviderException("Context Sensing Daemon not started.");
        }
        try {
            // The service signals an unknown type with IllegalArgumentException. This is turned
            // into the checked ContextProviderException.
            service.disableProvider(type);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Error disabling context type sensing. "
                    + "Make sure the specified context type exists.");
            throw new ContextProviderException("Specified context type does not exists");
        }
    }
    
    /**
     * Disable sensing for the specified custom context type.
     * 
     * @param customTypeUrn The custom state type URN to disable sensing (it can
     * be already started or not)
     * @throws IllegalArgumentException if the type is null
     * @throws ContextProviderException If the custom context type is not 
     * defined
     */
    public synchronized void disableSensing(String customTypeUrn) throws ContextProviderException {
        if (customTypeUrn == null) {
            throw new IllegalArgumentException("Argument 'customTypeUrn' cannot be null.");
        }
        disableSensing(toContextType(customTypeUrn));
    }

    /**
     * Stop all providers.
     * 
     * @throws ContextProviderException if the Context Sensing Daemon is not
     * started.
     */
    public synchronized void disableSensing()
            throws ContextProviderException {
        if (service == null) {
            Log.e(TAG, "Error disabling sensing. Please call enableSensing before disableSensing");
            throw new ContextProviderException("Context Sensing Daemon not started.");
        }
        // Disables every provider at once. stop relies on this before unbinding.
        service.disableProviders();
    }

    /**
     * Add listener for notifications of changes in specified StateType.
     * 
     * @param type StateType to listen to changes notifications
     * @param listener StateListener to be notified
     * @throws ContextProviderException if the Context Sensing Daemon is not
     * started.
     * @throws IllegalArgumentException if any of the arguments is null.
     */
    public void addContextTypeListener(final ContextType type,
    		final ContextTypeListener listener) throws ContextProviderException {
        if (type == null)
            throw new IllegalArgumentException("Argument 'type' cannot be null.");
        if (listener == null)
            throw new IllegalArgumentException("Argument 'listener' cannot be null.");
        // The listener itself goes to the state manager, but registering still requires a started
        // daemon.
        if (service == null) {
            Log.e(TAG, "Error adding context type listener. "
                    + "Please enable Context Sensing Daemon.");
            throw new ContextProviderException("Context Sensing Daemon not started.");
        }
        stateManager.addListener(type, listener);
    }
    
    /**
     * Add listener for notifications of changes in specified StateType.
     * 
     * @param customTypeUrn Custom state type URN to listen to changes notifications
     * @param listener StateListener to be notified
     * @throws ContextProviderException if the Context Sensing Daemon is not
     * started.
     * @throws IllegalArgumentException if any of the arguments is null.
     */
    public void addContextTypeListener(final String customTypeUrn,
            final ContextTypeListener listener) throws ContextProviderException {
        if (customTypeUrn == null)
            throw new IllegalArgumentException("Argument 'customTypeUrn' cannot be null.");
        if (listener == null)
            throw new IllegalArgumentException("Argument 'listener' cannot be null.");
        // Checked before toContextType, which calls the service when resolving an alias.
        if (service == null) {
            Log.e(TAG, "Error adding context type listener. "
                    + "Please enable Context Sensing Daemon.");
            throw new ContextProviderException("Context Sensing Daemon not started.");
        }
        addContextTypeListener(toContextType(customTypeUrn), listener);
    }
    
    /*
     * Resolve a custom type URN or alias into a custom context type.
     */
    private ContextType toContextType(String customTypeUrn) throws ContextProviderException {
        String typeUrn = customTypeUrn;
        // A valid URN is used as given. Anything else is treated as an alias and looked up.
        if (!AwareClientUtils.isValidUrn(typeUrn)) {
            // Called only for its effect before the alias lookup; its result is not used. This
            // needs a started service.
            if (service == null)
                throw new ContextProviderException("Context Sensing Daemon not started.");
            service.getProviderRegistry();
            typeUrn = ContextProviderManager.findIdentifierByAlias(typeUrn);
        }
        // An unknown alias resolves to null and ends up here.
        if (typeUrn == null)
            throw new ContextProviderException("Unknown customTypeUrn identifier. "
                    + "URN identifier must be the fully qualified name or the alias "
                    + " of the custom state you want to listen.");
        // The resolved URN serves as both identifier and name of a Custom type.
        ContextType contextType = new ContextType(typeUrn, typeUrn, Custom.class, true, false);
        return contextType;
    }

    /**
     * Stop notifying the specified listener for changes on any state.
     * 
     * @param listener StateListener to stop notifying
     * @throws IllegalArgumentException if any of the arguments is null.
     */
    public void removeContextTypeListener(final ContextTypeListener listener) {
        if (listener == null)
            throw new IllegalArgumentException("Argument 'listener' cannot be null.");
        // Removes the listener from every type. No daemon check is made, so this also works after
        // stop.
        stateManager.removeListener(listener);
    }

    /**
     * Send a value for a particular context item type.
     *
     * @param item Item to set
     * @param setItemCallback Callback to notify from Context Sensing API
     * listeners
     */
    public void setItem(final Item item, final SetItemCallback setItemCallback) {
        // Passed to the state manager as given, with no null or daemon check here.
        stateManager.setItem(item, setItemCallback);
    }

    /**
     * Retrieve the last value from a context type provider.
     *
     * @param type Context Type to be retrieved
     * @param callback Callback to notify from Context Sensing API listeners
     * @throws IllegalArgumentException if any argument is null
     */
    public void getItem(final ContextType type,
            final GetItemCallback callback) {
        if (type == null)
            throw new IllegalArgumentException("Argument 'type' cannot be null.");
        if (callback == null)
            throw new IllegalArgumentException("Argument 'callback' cannot be null.");
        // Goes straight to the state manager, with no daemon check. The result arrives through the
        // callback.
        stateManager.requestItem(type, callback);
    }
    
    /**
     * Retrieve the last value from a custom context type.
     *
     * @param customTypeUrn Custom context type to retrieve the item
     * @param callback Callback to notify from Context Sensing API listeners
     * @throws IllegalArgumentException if any argument is null
     * @throws ContextProviderException if the custom context type is not defined
     */
    public void getItem(final String customTypeUrn,
            final GetItemCallback callback) throws ContextProviderException {
        if (customTypeUrn == null) {
            throw new IllegalArgumentException("Argument 'customTypeUrn' cannot be null.");
        }
        // Resolving an alias needs a started service, while a full URN does not.
        getItem(toContextType(customTypeUrn), callback);
    }    
}
