/*
 * Keeps a registry that maps each context type identifier to a wrapped state provider. The
 * constructor fills it with built-in providers for fixed types, then loads custom provider
 * descriptors, checks each one and creates either the named Java class or a native-library source.
 * The registry, the custom type list and the subtype configs are static, so all instances and the
 * static query methods share them. Enabling looks a provider up by exact identifier, then by
 * suffix alias, and starts it with this manager as its publisher. Items and errors then return
 * through updateState and onError, which pass them to the action executor as state-update or
 * error-notification actions.
 */
package com.intel.context.provider;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.aware.awareservice.client.AwareClientUtils;
import com.intel.aware.csp.datalooper.CSDKDataLooperFactory;
import com.intel.context.action.ActionCategory;
import com.intel.context.action.ActionException;
import com.intel.context.action.ActionExecutor;
import com.intel.context.core.ProviderEnableException;
import com.intel.context.error.ContextError;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.looper.ItemPublisherCallback;
import com.intel.context.provider.cxx.cdf.ProviderNativeContextSource;
import com.intel.context.provider.descriptor.CustomProviderLoader;
import com.intel.context.provider.descriptor.ProviderDescriptor;
import com.intel.context.provider.device.apps.InstalledAppsProvider;
import com.intel.context.provider.device.apps.RunningAppsProvider;
import com.intel.context.provider.device.beacon.BeaconStateProvider;
import com.intel.context.provider.device.facerecognition.FaceRecognitionProvider;
import com.intel.context.provider.location.LocationProvider;
import com.intel.context.strategy.PeriodicSyncStrategy;
import com.intel.context.strategy.StrategyException;
import com.intel.context.provider.unsupported.UnsupportedStateProvider;
import com.intel.context.provider.device.activity.ActivityRecognitionProvider;
import com.intel.context.provider.device.terminal.TerminalContextProvider;
import com.intel.context.provider.device.udg.UdgProvider;
import com.intel.context.provider.device.telephony.contacts.ContactsProvider;
import com.intel.context.provider.device.sms.SmsProvider;
import com.intel.context.provider.device.position.DevicePositionProvider;
import com.intel.context.provider.device.eartouch.GestureEarTouchProvider;
import com.intel.context.provider.device.telephony.call.CallProvider;
import com.intel.context.provider.device.battery.BatteryStateProvider;
import com.intel.context.provider.device.calendar2.CalendarStateProvider;
import com.intel.context.provider.device.network.NetworkMonitorProvider;
import com.intel.context.provider.device.deviceinformation.DeviceInfoProvider;
import com.intel.context.provider.device.instantactivity.InstantActivityProvider;
import com.intel.context.provider.device.lift.LiftProvider;
import com.intel.context.provider.device.delegated.provider.DelegatingProvider;
import com.intel.context.provider.device.energyexpenditure.EnergyExpenditureProvider;
import com.intel.context.provider.device.flick.GestureFlickProvider;
import com.intel.context.provider.device.glyph.GlyphProvider;
import com.intel.context.provider.device.pedometer.PedometerProvider;
import com.intel.context.provider.device.tapping.TappingProvider;
import com.intel.context.provider.device.shaking.ShakingProvider;
import com.intel.context.provider.device.panzoomtilt.PanZoomTiltProvider;
import com.intel.context.provider.audio.AudioProvider;
import com.intel.util.RulesEngineProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the {@link IProviderPublisher} interface.
 */
public class ContextProviderManager implements IProviderPublisher {
    private static final String                    TAG          = "com.intel.context.provider.e";
    /**
     * Keyed by ContextType identifier; because it is static, a second manager instance overwrites
     * entries with the same key instead of keeping its own map.
     */
    private final static HashMap<String, StateProviderWrapper> providers    = new HashMap<String, StateProviderWrapper>();
    /**
     * Filled only for custom descriptors that list items; getSubTypes is its only reader here.
     */
    private final static HashMap<String, ProviderConfig> providerConfigs = new HashMap<String, ProviderConfig>();

    /**
     * Receives every STATE_UPDATE and NOTIFY_ERROR action from providers, and is also handed to
     * each custom type's sync strategy.
     */
    private ActionExecutor triggerManager    = null;

    private Context context = null;
    
    /**
     * Appended once per accepted custom descriptor; isItemClassRegistered reads it to reject later
     * descriptors that reuse an item class name.
     */
    private static final ArrayList<ContextType> customTypes  = new ArrayList<ContextType>();

    /**
     * Constructor
     * 
     * @param context Application context
     * @param executor Trigger manager
     */
    public ContextProviderManager(Context context, ActionExecutor executor) {
        // Both fields must be set before registerCustomProviders runs, because the descriptor
        // loader and the sync strategies read them.
        this.context = context;
        this.triggerManager = executor;

        // One factory instance is shared by every sensor-style provider built below.
        CSDKDataLooperFactory factory = CSDKDataLooperFactory.get();
        registerProvider(ContextType.LOCATION, new LocationProvider());
        registerProvider(ContextType.CALL, new CallProvider());
        registerProvider(ContextType.BATTERY, new BatteryStateProvider());
        registerProvider(ContextType.BEACONS, new BeaconStateProvider());
        registerProvider(ContextType.APPS, new RunningAppsProvider());
        registerProvider(ContextType.MUSIC, new DelegatingProvider());
        registerProvider(ContextType.CALENDAR, new CalendarStateProvider());
        registerProvider(ContextType.NETWORK, new NetworkMonitorProvider());
        registerProvider(ContextType.INSTALLED_APPS, new InstalledAppsProvider());
        registerProvider(ContextType.CONTACTS, new ContactsProvider());
        registerProvider(ContextType.MESSAGE, new SmsProvider());
        registerProvider(ContextType.DEVICE_INFORMATION, new DeviceInfoProvider());
        // Each of these providers gets a callback bound to its own context type, together with the
        // shared factory.
        registerProvider(ContextType.ACTIVITY_RECOGNITION, new ActivityRecognitionProvider(new ItemPublisherCallback(ContextType.ACTIVITY_RECOGNITION), factory));
        registerProvider(ContextType.AUDIO, new AudioProvider());
        registerProvider(ContextType.TERMINAL_CONTEXT, new TerminalContextProvider(new ItemPublisherCallback(ContextType.TERMINAL_CONTEXT), factory));
        // These two types are registered with an UnsupportedStateProvider, so lookups for them
        // still find a wrapper instead of throwing "not registered".
        registerProvider(ContextType.LOCATION_VISITS, new UnsupportedStateProvider());
        registerProvider(ContextType.RATING, new UnsupportedStateProvider());
        registerProvider(ContextType.PEDOMETER,new PedometerProvider(new ItemPublisherCallback(ContextType.PEDOMETER), factory));
        registerProvider(ContextType.TAPPING, new TappingProvider(new ItemPublisherCallback(ContextType.TAPPING), factory));
        registerProvider(ContextType.SHAKING, new ShakingProvider(new ItemPublisherCallback(ContextType.SHAKING), factory));
        registerProvider(ContextType.INSTANT_ACTIVITY, new InstantActivityProvider(new ItemPublisherCallback(ContextType.INSTANT_ACTIVITY), factory));
        registerProvider(ContextType.GESTURE_EAR_TOUCH, new GestureEarTouchProvider(new ItemPublisherCallback(ContextType.GESTURE_EAR_TOUCH), factory));
        registerProvider(ContextType.GLYPH, new GlyphProvider(new ItemPublisherCallback(ContextType.GLYPH), factory));
        registerProvider(ContextType.DEVICE_POSITION, new DevicePositionProvider(new ItemPublisherCallback(ContextType.DEVICE_POSITION), factory));
        registerProvider(ContextType.GESTURE_FLICK, new GestureFlickProvider(new ItemPublisherCallback(ContextType.GESTURE_FLICK), factory));
        registerProvider(ContextType.LIFT, new LiftProvider(new ItemPublisherCallback(ContextType.LIFT), factory));
        registerProvider(ContextType.PANZOOMTILT, new PanZoomTiltProvider(new ItemPublisherCallback(ContextType.PANZOOMTILT), factory));
        registerProvider(ContextType.USER_DEFINED_GESTURE, new UdgProvider(new ItemPublisherCallback(ContextType.USER_DEFINED_GESTURE), factory));
        registerProvider(ContextType.ENERGY_EXPENDITURE, new EnergyExpenditureProvider(new ItemPublisherCallback(ContextType.ENERGY_EXPENDITURE), factory));
        registerProvider(ContextType.FACERECOGNITION, new FaceRecognitionProvider());

        // Custom providers are registered last, after every built-in type is already in the map.
        registerCustomProviders();
    }

    /**
     * Utility method to find all valid custom providers and initialize it.
     */
    private void registerCustomProviders() {
        IStateProvider sp;
        CustomProviderLoader loader = new CustomProviderLoader(context);
        // Each descriptor then passes four checks in turn: item class present, item class name not
        // taken, URN valid, class loadable. A failed check logs the problem and skips only that
        // descriptor.
        List<ProviderDescriptor> descriptors = loader.loadDescriptors();

        for (ProviderDescriptor desc: descriptors) {
            Class itemClass = desc.getItemClass();
            if (itemClass == null) {
                Log.e(TAG, "Inexistent item class for provider " + desc.getUrn());
                continue;
            }

            // For example, a descriptor whose item class has the same simple name as a built-in
            // type's item class is rejected here, even if the package differs.
            if (ContextProviderManager.isItemClassRegistered(itemClass)) {
                Log.e(TAG, "Item class " + desc.getItemClassName() + " from custom provider " + desc.getUrn() + " is already registered in the system. Please use a different item class name.");
                continue;
            }

            String classNamespace = desc.getClassName();

            try {
                if (!AwareClientUtils.isValidUrn(desc.getUrn())) {
                    Log.e(TAG, "Custom Provider '" + desc.getUrn() + "' is not valid. The URN Identifier must follow the format: 'urn:company:context:provider'");
                    continue;
                } else {
                    // The class needs an accessible no-argument constructor. If it does not
                    // implement IStateProvider, the cast throws ClassCastException and the
                    // descriptor is skipped.
                    Class clazz = Class.forName(classNamespace);
                    // A descriptor naming a native library is served by the native layer, with
                    // its class as the publisher of the library's items.
                    String library = desc.getLibrary();
                    // Class.forName above must succeed even when a library is named, though the
                    // class is then only passed by name and not instantiated. The library name is
                    // taken after the last '/', so "lib/arm/libfoo.so" becomes "libfoo.so". With
                    // no '/', lastIndexOf gives -1 and the whole string is kept.
                    sp  = (library == null) ? (IStateProvider) clazz.newInstance()
                            : new ProviderNativeContextSource(library.substring(library.lastIndexOf('/') + 1),
                                    desc.getUrn(), "", classNamespace);

                    // The URN is used for both of the first two ContextType arguments, so the
                    // custom type is identified by its URN.
                    ContextType customType = new ContextType(desc.getUrn(), desc.getUrn(), desc.getItemClass(), true, false);
                    // Without an item list only the provider is stored. With one, the items are
                    // also recorded as subtypes for getSubTypes.
                    if (desc.getItems() == null) {
                        this.registerProvider(customType, sp);
                    } else {
                        this.registerProviderWithItems(customType, sp, desc.getItems());
                    }

                    // Added only after registration succeeds, so a failed descriptor does not
                    // block a later one with the same item class name.
                    customTypes.add(customType);

                    boolean canShareOutsideDevice = desc.canShareOutsideDevice();

                    // Of these arguments only the share-outside-device flag comes from the
                    // descriptor; the rest are fixed for every custom type.
                    PeriodicSyncStrategy syncStrategy = new PeriodicSyncStrategy(null, 0L, false, canShareOutsideDevice, false, false, this.triggerManager, this.context);
                    try {
                        RulesEngineProvider.getInstance(context).setStrategy(customType, syncStrategy);
                    } catch(StrategyException ex) {
                        // A strategy failure is only logged; the provider and its custom type stay
                        // registered.
                        Log.e(TAG, "Error trying to set an item cloud sync strategy for custom context type: " + customType.toString());
                    }
                }
            } catch (ClassNotFoundException e) {
                // Exceptions caught here are raised while loading, creating or casting the class,
                // which happens before registerProvider, so nothing from that descriptor is
                // registered.
                Log.e(TAG, "Unable to find class "+ classNamespace);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Unable to acccess class " + classNamespace);
            } catch (InstantiationException e) {
                Log.e(TAG, "Unable to instantiate class " + classNamespace);
            } catch (ClassCastException e) {
                Log.e(TAG, "Class " + classNamespace + " does not implement IStateProvider");
            }
        }
    }

    /*
     * Auxiliary method to check if the class name is duplicated
     */
    private static boolean isItemClassRegistered(Class itemClass) {
        if (itemClass == null) {
            return false;
        }

        // Comparison uses the simple name only, so "a.Foo" and "b.Foo" count as the same item
        // class.
        String itemClassName = itemClass.getSimpleName();

        // Built-in types are checked first, then custom types accepted earlier in this or a
        // previous run.
        for (ContextType type : ContextType.values()) {
            if (type.getItemClass().getSimpleName().equals(itemClassName)) {
                return true;
            }
        }

        for (ContextType type : customTypes) {
            if (type.getItemClass().getSimpleName().equals(itemClassName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Method to fetch the list of subtypes registered for a provider
     * 
     * @param providerIdentifier Identifier of the provider
     * @return List of subtype names, without the provider prefix
     */
    public static List<String> getSubTypes(String providerIdentifier) {
        ArrayList<String> fullNamesList = new ArrayList<String>();

        // Scans every config, not just the one keyed by providerIdentifier, and keeps any subtype
        // named with that identifier followed by '/'.
        for(String key : providerConfigs.keySet()) {
            ProviderConfig config = providerConfigs.get(key);
            List <String> subTypes = config.getSubTypes();
            
            for(String name : subTypes) {
                if (name.startsWith(providerIdentifier + "/")) {
                    // Cuts at the first '/' in the name. For example, with providerIdentifier
                    // "urn:a:context:p", the subtype "urn:a:context:p/steps" yields "steps".
                    fullNamesList.add(name.substring(name.indexOf("/") + 1));
                }
            }
        }

        return fullNamesList;
    }

    /*
     * Add a state provider to the state providers map
     */
    private synchronized void registerProvider(ContextType state, IStateProvider sp) {
        // This method will be executed only inside this class when controlled for
        // preparing the state providers map
        String key = state.getIdentifier(); 
        // A new wrapper is made on every call, and put replaces any wrapper already stored under
        // the same identifier.
        providers.put(key, new StateProviderWrapper(sp));
    }

    /*
     * Registers a provider together with its subtypes.
     */
    private void registerProviderWithItems(ContextType state, IStateProvider sp, String... items) {
        this.registerProvider(state, sp);

        ArrayList<String> subTypes = new ArrayList<String>();
        for (String subType : items) {
            // Copies the varargs array into a list for ProviderConfig; an empty array gives an
            // empty subtype list.
            subTypes.add(subType);
        }

        // Stored under the same identifier as the provider, which getSubTypes ignores in favour of
        // the subtype names' own prefixes.
        providerConfigs.put(state.getIdentifier(), 
                new ProviderConfig(state, subTypes, ""));
    }

    @Override
    public final synchronized void updateState(Item item) {
        // Execute the selected trigger
        try {
            // Synchronized, so items from different providers are dispatched to the executor one
            // at a time for this manager. An ActionException is logged and not passed back to the
            // publishing provider.
            triggerManager.execute(ActionCategory.STATE_UPDATE, item, null);
        } catch (ActionException e) {
            Log.e(TAG, "Error executing trigger");
        }
    }

    @Override
    public final synchronized void onError(ContextError error) {

        Log.e(TAG, "Provider Error");

        try {
            // Errors go to the same executor as state updates, under the error-notification
            // category.
            triggerManager.execute(ActionCategory.NOTIFY_ERROR, error, null);
        } catch (ActionException e) {
            Log.e(TAG, "Error executing trigger");
        }
    }

    /**
     * Enables a state provider configured with custom options.
     * 
     * @param context      Context. 
     * @param state        Context type which identifies the provider.
     * @param options        The options, describe the data to be received by the provider.
     * @throws ProviderEnableException
     * @throws ContextProviderException
     */
    public final void enableProvider(Context context, ContextType state, Bundle options)
            throws ProviderEnableException, ContextProviderException {

        // Checked explicitly because state.getIdentifier() is used for both lookups below.
        if (state == null) {
            throw new IllegalArgumentException("state parameter must not be null");
        }

        StateProviderWrapper spw = providers.get(state.getIdentifier());
        if (spw == null) {
            // Fallback when no exact key matches: any registered identifier that ends with the
            // given string is accepted.
            spw = ContextProviderManager.findProviderByAlias(state.getIdentifier());
        }
        if (spw == null) {
            throw new IllegalArgumentException("State Provider not registered");
        }

        // Passing this as the publisher is what routes the provider's items and errors back into
        // updateState and onError.
        spw.start(context, this, options);
    }

    private static StateProviderWrapper findProviderByAlias(String alias) {
        for (Map.Entry<String, StateProviderWrapper> entry : providers.entrySet()) {
            // HashMap iteration order is unspecified, so if several identifiers end with the
            // alias, which one is returned is not fixed. An exact identifier also matches, since a
            // string ends with itself.
            if (entry.getKey().endsWith(alias)) {
                return entry.getValue();
            }
        }

        return null;
    }

    public static String findIdentifierByAlias(String alias) {
        for (Map.Entry<String, StateProviderWrapper> entry : providers.entrySet()) {
            if (entry.getKey().endsWith(alias)) {
                // Same suffix match as findProviderByAlias, but returns the matching identifier
                // instead of its wrapper.
                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * Stops a previously enabled state provider.
     *
     * @param state        Context type of the provider to be stopped
     * @throws IllegalArgumentException if the provider is not registered in the system.
     */
    public final void stopProvider(ContextType state) {
        StateProviderWrapper spw = providers.get(state.getIdentifier());
        if (spw == null) {
            // Uses the same exact-then-alias lookup as enableProvider, so any type that can be
            // enabled can also be stopped.
            spw = ContextProviderManager.findProviderByAlias(state.getIdentifier());
        }
        if (spw == null) {
            throw new IllegalArgumentException("State Provider not registered");
        }

        // A provider that is not enabled is left alone, and stop errors are logged instead of
        // thrown.
        stopProviderSafely(spw);
    }

    /**
     * Stops all previously enabled state providers
     */
    public final void stopAllProviders() {
        // Because each stop failure is caught inside stopProviderSafely, one failing provider does
        // not prevent the rest from being stopped.
        for (StateProviderWrapper provider : providers.values()) {
            stopProviderSafely(provider);
        }
    }

    /**
     * Tells if a state provider is currently running or not.
     * 
     * @param state        Identifier of the provider to be checked
     * @return true if the provider is running, otherwise return false.
     * @throws ContextProviderException if the provider is not registered in the system.
     */
    public final static boolean isProviderRunning(String state) throws ContextProviderException {
        // Exact identifier only; unlike enable and stop, there is no alias fallback here.
        StateProviderWrapper spw = providers.get(state);

        if (spw == null) {
            throw new ContextProviderException("State Provider not registered");
        }

        return spw.isEnabled();
    }

    private static void stopProviderSafely(StateProviderWrapper providerWrapper) {
        try {
            // The enabled check keeps stop from being called on a wrapper that was never started
            // or is already stopped.
            if (providerWrapper.isEnabled()) {
                providerWrapper.stop();
            }
        } catch (ContextProviderException e) {
            Log.e(TAG, "Error stopping provider");
        }
    }

    /**
     * Utility method to check if at least one provider is running
     * @return The status of the providers' running state
     */
    public static boolean areProvidersRunning() {

        boolean providersRunning = false;

        for(Map.Entry<String,StateProviderWrapper> entry : providers.entrySet()) {

            // DEVICE_INFORMATION is skipped, so that provider running on its own does not make
            // this method report true.
            if (entry.getKey().equals(ContextType.DEVICE_INFORMATION.getIdentifier())) {
                continue;
            }

            try {
                if (ContextProviderManager.isProviderRunning(entry.getKey())) {
                    providersRunning = true;
                    // Stops at the first running provider found; the result is true as soon as any
                    // one other provider is enabled.
                    break;
                }
            } catch (ContextProviderException e) {
                Log.e(TAG, "Error verifying if providers are running");
            }

        }

        return providersRunning;
    }

    /**
     * Utility method to check if a given type is running
     * @param type The ContextType to be verified
     * @return The status of the running state
     */
    public static boolean isTypeRunning(ContextType type) {
        boolean running = false;

        try {
            // An unregistered type's exception is logged and turned into false, so callers cannot
            // tell "not registered" apart from "not running".
            running = ContextProviderManager.isProviderRunning(type.getIdentifier());
        } catch (ContextProviderException e) {
            Log.e(TAG, "Error verifying if providers are running");
        }

        return running;
    }

    /**
     * Getter for a list of types representing Custom Providers
     * @return The list of custom types
     */
    public static List<ContextType> getCustomTypes() {
        // Returns the static list itself, so callers see later additions and any change they make
        // affects isItemClassRegistered.
        return customTypes;
    }
}
