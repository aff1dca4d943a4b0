package com.intel.context.strategy;

import android.content.Context;
import android.util.Log;

import com.intel.context.action.ActionExecutor;
import com.intel.context.exception.ContextException;
import com.intel.context.item.ContextType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Sets up the initial strategies for the built-in ContextTypes, using
 * {@link PeriodicSyncStrategy PeriodicSyncStrategy} instances, and the global strategy.
 */
public class StrategyLoader {

	private final static String logTag = "com.intel.context.b.a.j";
	
	private Context context;
	private StrategySetter strategySetter;
	private ActionExecutor contextService;


	private ContextType[] historyTypes = {
			ContextType.SEARCH,
			ContextType.ROUTE,
			ContextType.LOCATION_VISITS,
			ContextType.RATING,
			ContextType.PRIVATE,
	};

	private ContextType[] deviceTypes = {
			ContextType.CALL,
			ContextType.APPS,
			ContextType.BATTERY,
			ContextType.CONTACTS,
			ContextType.CALENDAR,
			ContextType.NETWORK,
			ContextType.INSTALLED_APPS,
			ContextType.DEVICE_INFORMATION,
			ContextType.MESSAGE,
			ContextType.AUDIO,
			ContextType.TERMINAL_CONTEXT
	};

	private ContextType[] sensorTypes = { 
			ContextType.LOCATION,
			ContextType.MUSIC,
			ContextType.ACTIVITY_RECOGNITION,
			ContextType.PEDOMETER,
			ContextType.DEVICE_POSITION,
			ContextType.SHAKING,
			ContextType.GLYPH,
			ContextType.INSTANT_ACTIVITY,
			ContextType.TAPPING,
			ContextType.GESTURE_EAR_TOUCH,
			ContextType.GESTURE_FLICK,
			ContextType.LIFT,
			ContextType.BEACONS,
			ContextType.USER_DEFINED_GESTURE
	};



	/** 
	 * @param context service context
	 * @param setter interface to set an strategy
	 * @param service action executor passed to the created strategies
	 */
	public StrategyLoader(Context context, StrategySetter setter, ActionExecutor service) {
		this.context 		 = context;
		this.strategySetter  = setter;
		this.contextService  = service;
	}

	/**
	 * Separates the built-in types in 3 groups: history items, device items and
	 * sensor items, builds a strategy for each type and sets it. Finally the global
	 * strategy {@code ALL} is set.
	 * 
	 * The push flag of device and sensor items is taken from the built-in provider
	 * descriptors; sensor items are real-time enabled.
	 */
	public final void applyStrategies() {
		Map<String, ProviderEntry> builtinProviders = loadBuiltinProviders();
		Map<ContextType, SyncStrategy> itemStrategies = new HashMap<ContextType, SyncStrategy>();

		// History types skip the provider descriptors. They always get cloud-sensing push off,
		// server push on and real-time on.
		addDefaultStrategies(historyTypes, itemStrategies);
		// Device and sensor types differ only in the real-time flag. Both pass server push as
		// false. The groups share no type, so no put overwrites another group's strategy.
		buildStrategies(deviceTypes, builtinProviders, itemStrategies, false, false);
		buildStrategies(sensorTypes, builtinProviders, itemStrategies, false, true);

		// Set strategies for all the IC
		for (ContextType it : itemStrategies.keySet()) {
			try {
				// A failure for one type is only logged, and the loop goes on with the remaining
				// types.
				strategySetter.setStrategy(it, itemStrategies.get(it));
			} catch (StrategyException e) {
				Log.w(logTag, "Strategy for " + it.toString()
						+ " could not be set.");
			}
		}
		try {
			// The global strategy is set after the item strategies and is attempted even when some
			// of them failed.
			strategySetter.setGlobalStrategy(ConnectivityStrategy.ALL);
		} catch (StrategyException e) {
			Log.e(logTag, "Strategy for " + ConnectivityStrategy.ALL.toString()
						+ " could not be set.");
		}
	}


	/**
	 * Fills the map {@code itemStrategies} with a strategy for each type of the group,
	 * taking the cloud sensing push flag from the matching provider (default {@code true}).
	 *   
	 * @param typeGroup types to build strategies for
	 * @param providers providers by context type identifier
	 * @param itemStrategies map storing syncing strategies
	 * @param pushToServer push to server flag
	 * @param realTimeEnabled real-time flag
	 */
	private void buildStrategies(ContextType[] typeGroup, Map<String, ProviderEntry> providers, Map<ContextType, SyncStrategy> itemStrategies, Boolean pushToServer, Boolean realTimeEnabled) {
		for (ContextType type : typeGroup) {
			// A type with no descriptor keyed by its identifier gets cloud-sensing push true.
			Boolean pushToCloudSensing = providers.get(type.getIdentifier()) != null ? providers.get(type.getIdentifier()).isPushToCloudSensing() : true;
			itemStrategies.put(type, new PeriodicSyncStrategy(null, 0, false, pushToCloudSensing, pushToServer, realTimeEnabled, contextService, context));
		}
	}

	private void addDefaultStrategies(ContextType[] typeGroup, Map<ContextType, SyncStrategy> itemStrategies) {
		for (ContextType type : typeGroup) {
			itemStrategies.put(type, new PeriodicSyncStrategy(null, 0, false, false, true,  true, contextService, context));
		}
	}
		

	/**
	 * This methods loads the built-in provider descriptors from the {@code Assets} folder
	 * using a {@code ProviderConfigParser} instance.  
	 * 
	 * @return map between context type identifiers and {@code ProviderEntry} objects.
	 */
	private Map<String, ProviderEntry> loadBuiltinProviders() {
		//get all descriptor file names
		String[] descriptorFileNames = null;
		try {
			// The listed names are relative to the folder, so each one is prefixed with
			// "builtinproviders/" before parsing.
			descriptorFileNames = context.getAssets().list("builtinproviders");
		} catch (IOException e1) {
			Log.e(logTag, "There was an error obtaining the built-in provider xml files from assets directory.");
			e1.printStackTrace();
		}

		ProviderConfigParser providerConfigParser = new ProviderConfigParser(context);
		ArrayList<ProviderEntry> providers;

		Map<String, ProviderEntry> providerEntries = new HashMap<String, ProviderEntry>();

		// A file that fails to parse or verify is logged and skipped, and the other files still
		// load. If two descriptors share a context type, the one read later replaces the earlier.
		for (String fileName : descriptorFileNames) {
			try {
				providers = providerConfigParser.parseProviders("builtinproviders/" + fileName);
				for(ProviderEntry provider : providers) {
					providerEntries.put(provider.getContextType(), provider);
				}
			} catch (XmlPullParserException e) {
				Log.e(logTag, "Error translating file");
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(logTag, "Error translating file");
				e.printStackTrace();
			} catch (ContextException e) {
				Log.e(logTag, "Error verifying descriptor");
			}
		}

		return providerEntries;
	}
}
