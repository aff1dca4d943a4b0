/*
 * Keeps context items in a local Storage and pushes or pulls them through four cloud actions
 * registered on the ActionExecutor, choosing per context type from the SyncStrategy set for that
 * type. Items arrive through setItemStrategies, synchronize or onNewItemsAvailable. Sync-enabled
 * items are stored locally and historical-enabled ones wait in pendingItems, and both are sent on
 * only when a network is up, an access token exists and the global ConnectivityStrategy permits
 * the current network. A broadcast registration keeps the wifi and mobile flags current, and each
 * permitted network change retries the flush and the pushes. createInstance must run once before
 * getInstance returns anything, and each map and the store are guarded by locking on themselves.
 */
package com.intel.context.strategy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.intel.context.action.ActionCategory;
import com.intel.context.action.ActionException;
import com.intel.context.action.ActionExecutor;
import com.intel.context.action.executor.ActivityLedgerExecutor;
import com.intel.context.action.executor.HistoricalRequest;
import com.intel.context.action.executor.HistoricalStatesExecutor;
import com.intel.context.action.executor.SensingGetExecutor;
import com.intel.context.action.executor.SensingItemsExecutor;
import com.intel.context.auth.IAuthInternal;
import com.intel.context.core.ContextFacade;
import com.intel.context.historical.Page;
import com.intel.context.historical.QueryOption;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.statemanager.ListenerRegistry;
import com.intel.context.statemanager.itemhelpers.ItemHelper;
import com.intel.context.sync.strategy.cache.PageResultListener;
import com.intel.context.sync.strategy.cache.SensingFlushListener;
import com.intel.context.sync.strategy.cache.SensingPushListener;
import com.intel.context.sync.strategy.cache.SituationPushListener;
import com.intel.context.cache.StateItemSynchronizer;
import com.intel.context.sync.strategy.cache.StrategyResultListener;
import com.intel.context.strategy.storage.ItemMatcher;
import com.intel.context.strategy.storage.ItemQuery;
import com.intel.context.strategy.storage.Storage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Manages the synchronization of historical items between a local storage and the cloud services
 * 
 */
public final class CloudSyncManager extends BroadcastReceiver implements StrategySetter, SyncManager {
	
	/**
	 * Passed to the four executors, and asked for an access token in canSync.
	 */
	private IAuthInternal authInternal;
	private ActionExecutor executor;
	/**
	 * Holds the strategy for each context-type identifier it was set for. ItemFilter and item
	 * classification read it under its own lock.
	 */
	private Map<String, SyncStrategy> syncStrategies;
	/**
	 * Keyed by the identifier of the strategy's own context type. Lists the entries that
	 * triggerSyncStrategies runs when items of that type arrive.
	 */
	private Map<String, List<StrategyEntry>> strategyListsByType;
	/**
	 * Holds at most one item per context type waiting for Sensing, and is guarded by locking on
	 * the map itself.
	 */
	private Map<String, Item> pendingItems;
	/**
	 * Starts as DISABLED, so isConnectivityAllowed is false and nothing is pushed automatically
	 * until setGlobalStrategy picks WIFI, MOBILE or ALL.
	 */
	private ConnectivityStrategy connectivityStrategy;
	private Storage localStore;
	private ContextFacade core;
	private Context context;
	/**
	 * These flags are set only by onNetworkChanged, which is called from the constructor and from
	 * connectivity broadcasts.
	 */
	private boolean mobileConnected = false;
	private boolean wifiConnected = false;
	private ListenerRegistry stateManager;
	
	private static CloudSyncManager instance;
	/**
	 * Guards instance in both getInstance and createInstance.
	 */
	private static Object lock = new Object();
	
	/**
	 * Gets the cloud sync manager instance generated using
	 * {@link CloudSyncManager#createInstance(ActionExecutor, Storage, ListenerRegistry, ContextFacade, Context, IAuthInternal)} 
	 * @return CloudSyncManager instance
	 */
	public static CloudSyncManager getInstance(){
		// Returns null until createInstance has run.
		synchronized (lock) {
			return instance;
		}
	}

	/**
	 * Creates the only instance of {@link CloudSyncManager} in the context framework
	 * 
	 * @param executor action executor
	 * @param store item store
	 * @param stateManager managed state listeners
	 * @param core the main facade
	 * @param appContext application context
	 * @param authInternal internal auth
	 * @return CloudSyncManager instance
	 */
	public static CloudSyncManager createInstance(ActionExecutor executor, Storage store, ListenerRegistry stateManager, ContextFacade core, Context appContext, IAuthInternal authInternal){
		synchronized (lock) {
			// A second call fails instead of replacing the instance, so the executors, sync
			// listener and receiver are registered once.
			if(instance != null){
				throw new IllegalStateException("CloudSync already instantiated");
			}
			
			instance = new CloudSyncManager(executor, store, stateManager, core, appContext, authInternal);
			
			return instance;
		}
	}

    /**
     * Private constructor
     * 
     * @param executor action executor
     * @param store item store
     * @param stateManager managed state listeners
     * @param core the main facade
     * @param appContext application context
     * @param authInternal internal auth
     */
	private CloudSyncManager(ActionExecutor executor, Storage store, ListenerRegistry stateManager, ContextFacade core, Context appContext, IAuthInternal authInternal){
		this.authInternal = authInternal;
		this.executor = executor;
		this.localStore = store;
		this.stateManager = stateManager;
		this.core = core;
		this.context = appContext;
		connectivityStrategy = ConnectivityStrategy.DISABLED;
		pendingItems = new HashMap<String, Item>();
		syncStrategies = new HashMap<String, SyncStrategy>();
		strategyListsByType = new HashMap<String, List<StrategyEntry>>();
		
		// Registers the four cloud actions by category. The push, flush and load paths below and
		// the strategies call them through executor.execute.
		executor.register(ActionCategory.SET_ITEM_TO_SENSING_CSP, new SensingItemsExecutor(core, appContext, authInternal));
		executor.register(ActionCategory.SET_ITEM_TO_HISTORICAL_CSP, new ActivityLedgerExecutor(core, appContext, authInternal));
		executor.register(ActionCategory.GET_ITEM_FROM_SENSING_CSP, new SensingGetExecutor(core, appContext, authInternal));
		executor.register(ActionCategory.GET_ITEM_FROM_HISTORICAL_CSP, new HistoricalStatesExecutor(core, appContext, authInternal));
		
		// Item changes reported by the state manager reach this object through the
		// StateItemSynchronizer.
		this.stateManager.addSyncListener(new StateItemSynchronizer(this));
		
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// Reads the current network before listening for changes. Every field is assigned above
		// because onNetworkChanged can call onNewItemsAvailable, though with the DISABLED strategy
		// nothing is pushed.
		onNetworkChanged(networkInfo);
		
		// Later connectivity changes arrive in onReceive.
		context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
    /**
     * CloudSyncManager finalization
     */
	@Override
	protected void finalize() throws Throwable {
		try{
			// Removes the receiver registered in the constructor. super.finalize still runs if
			// unregistering throws.
			context.unregisterReceiver(this);
		}
		finally {
			super.finalize();	
		}	
	}
	
    /**
     * Sets a synchronization strategy for a context type
     * 
     * @param type The content type that the strategy should be applied
     * @param strategy The strategy
     * 
     * @throws StrategyException
     */
	@Override
	public void setStrategy(ContextType type, SyncStrategy strategy)
			throws StrategyException {
		if (type == null || strategy == null) {
			Log.e("Synchronization", "Setting new sync strategy with null Context Type and/or null Strategy");
			throw new IllegalArgumentException("Arguments cannot be null");
		}

		// The strategy's own context type chooses the path: non-null adds it to the per-type
		// trigger lists, while null runs it right away.
		ContextType contextType = strategy.getContextType();

		synchronized (syncStrategies) {
			// Replaces any strategy set earlier for the same type identifier.
			syncStrategies.put(type.getIdentifier(), strategy);
		}

		if (contextType != null) {
			synchronized (strategyListsByType) {
				StrategyEntry entry = new StrategyEntry(type, strategy);

				// An entry equal to the new one under StrategyEntry.equals is removed first, so it
				// is not kept twice and the new entry goes to the end of the list.
				if (strategyListsByType.containsKey(contextType
						.getIdentifier())) {
					strategyListsByType.get(contextType.getIdentifier())
							.remove(entry);
					strategyListsByType.get(contextType.getIdentifier()).add(
							entry);
				} else {
					List<StrategyEntry> list = new ArrayList<StrategyEntry>();
					list.add(entry);
					strategyListsByType.put(contextType.getIdentifier(), list);
				}
			}

		} else {
			SyncStrategy contextStrategy = strategy;
			// With an interval of 0 nothing runs here. A non-zero interval starts the strategy at
			// once, and a RuntimeException becomes a StrategyException after the map has already
			// been updated.
			if (contextStrategy.getIntervalSeconds() != 0) {
				try {
					contextStrategy.execute(type, new StrategyResultListener(
							executor));
				} catch (RuntimeException e) {
					Log.e("Synchronization", "Strategy could not be executed");
					throw new StrategyException(e.getMessage());
				}
			}
		}
	}

    /**
     * Sets a global connectivity strategy used for restricting the Internet bandwidth usage
     * 
     * @param strategy the connectivity strategy
     */
	@Override
	public void setGlobalStrategy(ConnectivityStrategy strategy) {
		String message = "Setting connectivity strategy to " + strategy.toString();
		// Takes effect at the next push decision; nothing is sent here.
		connectivityStrategy = strategy;
	}

    /**
     * Stores the given historical items locally and pushes them if connectivity allows it
     * 
     * @param items the items to store
     */
	@Override
	public void setItemStrategies(List<Item> items) {
		if (items == null) {
			throw new IllegalArgumentException("Items can not be null");
		}

		// An empty list is rejected too, not treated as a no-op.
		if (items.size() == 0) {
			throw new IllegalArgumentException("There are no items to set");
		}

		//Checks if the items to be set here (historical items) are allowed to be
		//stored in the cloud services, according to the sync strategies
		//registered.
		for (Item item : items) {
			// Types without a strategy pass. One type whose strategy has sync disabled rejects the
			// whole list before anything is stored: [X, Y] with Y disabled throws, and neither
			// item is stored.
			synchronized (syncStrategies) {
				if (syncStrategies.containsKey(item.getContextType())) {
					if (!syncStrategies.get(item.getContextType()).isSyncEnabled()){
						throw new IllegalArgumentException("The following item does not support historical feature: "
								+ item.getContextType());	
					}
				}
			}
		}
		
		synchronized (localStore) {
			localStore.storeItems(items, false);	
		}
		
		// Sending needs both canSync (a network plus a token) and the global strategy's approval.
		// Otherwise the items stay stored for a later push.
		if (canSync() && isConnectivityAllowed()) {
			pushHistoricalToSensing();
			pushHistoricalToSituation();
		}
	}

    /**
     * Gets items that match the specified filter parameters (synchronous operation),
     * from the cloud if it can be reached, else from the local storage
     * 
     * @param optionBundle Item filter
     * @return Page of items
     * @throws StrategyException
     */
	@Override
	public Page loadPage(HistoricalRequest optionBundle) throws StrategyException {
		Page page = new Page();

		if (optionBundle == null) {
			throw new IllegalArgumentException("optionBundle can't be null.");
		}

		// Only canSync is checked here, so the cloud is queried even when the global connectivity
		// strategy does not allow the current network.
		if (canSync()) {
			try {
				PageResultListener listener = new PageResultListener();

				executor.execute(
						ActionCategory.GET_ITEM_FROM_HISTORICAL_CSP,
						optionBundle,
						listener);

				// The listener is read as soon as execute returns. An error it recorded is
				// rethrown and turned into a StrategyException by the catches below.
				if (listener.getError() != null) {
					throw listener.getError();
				}

				page = listener.getPage();
			} catch (RuntimeException e) {
				Log.e("Synchronization", "getHistoricalItems failed");
				throw new StrategyException(e.getMessage());
			} catch (ActionException e) {
				Log.e("Synchronization", "getHistoricalItems failed");
				
				throw new StrategyException(e.getMessage());
			}
		} else {
			try {
				// Offline, only options that toLocalQuery accepts can be answered. Others surface
				// as a StrategyException through the IllegalArgumentException catch.
				ItemQuery query = toLocalQuery(optionBundle.getQueryOption());
				page = toPage(localStore.getItems(query));
			} catch (IllegalArgumentException e) {
				throw new StrategyException(e.getMessage());
			}
		}

		return page;
	}

    /**
     * Pushes the unsynced historical items to the Situation service
     */
	@Override
	public void onSyncRequested() {
		// Pushes only to Situation; Sensing pushes happen in setItemStrategies and on the flush
		// path.
		pushHistoricalToSituation();
	}

	@Override
	public void flushPendingItems() {
		// Flushes without checking canSync or the connectivity strategy.
		flushPendingToSensing();
	}

	@Override
	public void cachePendingItems(List<Item> items) {
		synchronized (pendingItems) {
			for (Item item : items) {
				String type = item.getContextType();

				// The first cached item for a type is kept and later ones are ignored. Unlike
				// onNewItemsAvailable, re-caching after a failed flush therefore never replaces a
				// newer item that arrived meanwhile.
				if (!pendingItems.containsKey(type)) {
					pendingItems.put(type, item);
				}
			}
		}
	}

	@Override
	public void synchronize(List<Item> items) {
		// Classifies and sends the items before running the strategies registered for their types.
		onNewItemsAvailable(items);
		triggerSyncStrategies(items);
	}

	@Override
	public void triggerSyncStrategies(List<Item> items) {
		// Entries are collected under the lock and run after it is released.
		List<StrategyEntry> strategies = new ArrayList<StrategyEntry>();

		for (Item item : items) {
			synchronized (strategyListsByType) {
				// Entries are added once per item, so two items of the same type run that type's
				// strategies twice.
				if (strategyListsByType.containsKey(item.getContextType())) {
					strategies.addAll(strategyListsByType.get(item
							.getContextType()));
				}
			}
		}

		for (StrategyEntry entry : strategies) {
			try {
				// A failing strategy is logged and the remaining ones still run.
				entry.getStrategy().execute(entry.getContextType(),
						new StrategyResultListener(executor));
			} catch (RuntimeException e) {
				Log.e("Synchronization", "Strategy could not be executed");
			}
		}
	}

	/**
     * Stores sync-enabled items in the local storage and caches historical-enabled
     * items as pending for Sensing; other items are dropped
     * 
     * @param items the new items
     */
	@Override
	public void onNewItemsAvailable(List<Item> items) {
		List<Item> pending = new ArrayList<Item>();
		List<Item> historicalItems = new ArrayList<Item>();

		for (Item newItem : items) {
			synchronized (syncStrategies) {
				// An item is dropped if its type has no strategy, or if its strategy enables
				// neither sync nor historical. When both flags are set, sync-enabled takes
				// precedence.
				if (syncStrategies.containsKey(newItem.getContextType())) {
					if (syncStrategies.get(newItem.getContextType())
							.isSyncEnabled()) {
						historicalItems.add(newItem);
					} else if(syncStrategies.get(newItem.getContextType()).isHistoricalEnabled()) {
						pending.add(newItem);
					}
				}
			}
		}

		synchronized (localStore) {
			// May be called with an empty list, as onNetworkChanged does.
			localStore.storeItems(historicalItems, false);
		}

		synchronized (pendingItems) {
			for (Item pendingItem : pending) {
				// A newer item replaces the pending one of the same type, so only the latest per
				// type is sent.
				pendingItems.put(pendingItem.getContextType(), pendingItem);
			}
		}

		// flushPendingToSensing also pushes stored items to Sensing when nothing is pending.
		if (canSync() && isConnectivityAllowed()) {
			flushPendingToSensing();
			pushHistoricalToSituation();
		}
	}

	/**
	 * Synchronizes the items to the Sensing service
	 */
	private synchronized void pushHistoricalToSensing() {
		// Both push methods are synchronized on this, so they never overlap. The listener receives
		// the items and the store to act on the result.
		List<Item> historicalItems = collectItemsToSync(true, 10);

		if (historicalItems.size() != 0) {

			try {
				// Failures are only logged; nothing in the store is changed here.
				executor.execute(ActionCategory.SET_ITEM_TO_SENSING_CSP,
						historicalItems, new SensingPushListener(
								historicalItems, localStore, this));
			} catch (ActionException e) {
				Log.e("Synchronization", 
						"No Executor was associated to the action");
			} catch (RuntimeException e) {
				Log.e("Synchronization", "Action could not be executed");
			}
		}
	}

	/**
	 * Synchronizes the items to the Situation Service
	 */
	private synchronized void pushHistoricalToSituation() {
		// Selects with the flag false, which matches types whose strategy is sensing-enabled (see
		// ItemFilter).
		List<Item> historicalItems = collectItemsToSync(false, 10);

		if (historicalItems.size() != 0) {
			try {
				executor.execute(ActionCategory.SET_ITEM_TO_HISTORICAL_CSP,
						historicalItems, new SituationPushListener(
								historicalItems, localStore, this));
			} catch (ActionException e) {
				Log.e("Synchronization", 
						"No Executor was associated to the action");
			} catch (RuntimeException e) {
				Log.e("Synchronization", "Action could not be executed");
			}
		}
	}

	/*
	 * Converts given query options into ItemQuery instance
	 * 
	 * @param option
	 *            The query options converted to a ItemQuery instance
	 * 
	 * @return converted query options
	 */
	private static ItemQuery toLocalQuery(QueryOption option) {

		// Null options yield a null query, which is passed on to localStore.getItems as is.
		if (option == null) {
			return null;
		}

		// Only client-created times, context types and limit have local equivalents. Any other
		// option set makes the query fail.
		if (option.getFields() != null || option.getFilter() != null
				|| option.getIds() != null || option.getOffset() != null
				|| option.getOrderby() != null || option.getOwners() != null
				|| option.getProviders() != null
				|| option.getServerCreatedTimeAfter() != null
				|| option.getServerCreatedTimeBefore() != null
				|| option.getServerModifiedTimeAfter() != null
				|| option.getServerModifiedTimeBefore() != null) {
			throw new IllegalArgumentException(
					"Invalid QueryOptions parameters when no connectivity was found");
		}

		ItemQuery query = new ItemQuery();
		// Times must match "yyyy-MM-dd'T'HH:mm:ss" and are read as GMT. A string that fails to
		// parse becomes an IllegalArgumentException in the catch below.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
				Locale.getDefault());

		format.setTimeZone(TimeZone.getTimeZone("GMT"));

		try {
			if (option.getClientCreatedTimeAfter() != null) {
				query.setClientCreatedAfter(format.parse(option
						.getClientCreatedTimeAfter()));
			}

			if (option.getClientCreatedTimeBefore() != null) {
				query.setClientCreatedBefore(format.parse(option
						.getClientCreatedTimeBefore()));
			}

			if (option.getContextTypes() != null) {
				query.setContextTypes(option.getContextTypes());
			} else {
				// Null context types become an empty list rather than null.
				query.setContextTypes(new ArrayList<String>());
			}

			if (option.getLimit() != null) {
				query.setLimit(option.getLimit());
			}
		} catch (ParseException e) {
			throw new IllegalArgumentException(e.getMessage());
		}

		return query;
	}

	private static Page toPage(List<Item> items) throws StrategyException {
		Page page = new Page();

		JSONObject json = new JSONObject();
		JSONObject jsonData = new JSONObject();
		JSONArray jsonItems = new JSONArray();

		try {
			// All three counts equal the list size: 3 stored items give 3, 3 and 3, even if some
			// are skipped below.
			json.put("currentItemCount", items.size());
			json.put("totalItems", items.size());
			json.put("itemsPerPage", items.size());

			for (Item item : items) {
				String jString = (ItemHelper.toHistorical(item));

				// Items that ItemHelper cannot render as historical JSON are left out of
				// data.items.
				if (jString != null) {
					jsonItems.put(new JSONObject(jString));
				}
			}

			jsonData.put("items", jsonItems);
			json.put("data", jsonData);

			// The JSON follows the envelope that Page.jsonToObject reads, with counts at the top
			// level and items under data.
			page.jsonToObject(json);
		} catch (JSONException e) {
			throw new StrategyException(e.getMessage());
		}

		return page;
	}

    @Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().compareTo(ConnectivityManager.CONNECTIVITY_ACTION) == 0) {
			// The extra may be null; onNetworkChanged then clears both flags.
			onNetworkChanged((NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO));
		}
	}
	
	private void onNetworkChanged(NetworkInfo networkInfo){
		// No network info means no network, so both flags drop.
		if (networkInfo == null) {
			mobileConnected = false;
			wifiConnected = false;
			return;
		}

		if (networkInfo.isConnected()) {
			// Only the flag for the reported type changes. Other network types change neither
			// flag, though the check below still runs.
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				mobileConnected = true;
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				wifiConnected = true;
			}
		} else {
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				mobileConnected = false;
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				wifiConnected = false;
			}
		}
		
		// A permitted network re-runs the send path with no new items, pushing whatever is pending
		// or stored unsynced.
		if (isConnectivityAllowed()) {
			onNewItemsAvailable(new ArrayList<Item>());
		}	
	}

	private void flushPendingToSensing() {
		List<Item> items = new ArrayList<Item>();

		synchronized (pendingItems) {
			// Snapshot and clear under the lock, so items cached during the send wait for the next
			// flush.
			items.addAll(pendingItems.values());
			pendingItems.clear();
		}

		try {
			// With nothing pending, pushes stored unsynced items to Sensing instead.
			if (items.size() == 0) {
				pushHistoricalToSensing();
				return;
			}

			executor.execute(ActionCategory.SET_ITEM_TO_SENSING_CSP, items,
					new SensingFlushListener(items, this));
		} catch (ActionException e) {
			Log.e("Synchronization", 
					"No Executor was associated to the action");
			// Puts the items back. Types cached again in the meantime keep their newer item.
			cachePendingItems(items);
		} catch (RuntimeException e) {
			Log.e("Synchronization", 
					"Action could not be executed");
			cachePendingItems(items);
		}
	}

	private List<Item> collectItemsToSync(boolean forSensing, int limit) {
		ItemQuery query = new ItemQuery();

		// Only items not yet marked synced are candidates.
		query.setSynced(false);

		List<Item> items;

		synchronized (localStore) {
			// The flag reaches ItemFilter: true matches types whose strategy is
			// historical-enabled, and false matches sensing-enabled ones. LOCAL_STORAGE_CAPACITY
			// (10) is passed to queryItems.
			items = localStore.queryItems(query, new ItemFilter(forSensing),
					LOCAL_STORAGE_CAPACITY);
		}

		return items;
	}

	private boolean canSync() {
		// Either network counts, whatever the connectivity strategy, but an access token is also
		// required.
		boolean canSync = wifiConnected || mobileConnected;

		return canSync && authInternal.hasAccessToken();
	}

	private boolean isConnectivityAllowed() {
		boolean isConnectivityAllowed = false;

		// DISABLED and any other value fall to default and allow nothing. For example, WIFI with
		// only mobile up gives false.
		switch (connectivityStrategy) {
		case WIFI:
			isConnectivityAllowed = wifiConnected;
			break;

		case MOBILE:
			isConnectivityAllowed = mobileConnected;
			break;

		case ALL:
			isConnectivityAllowed = wifiConnected | mobileConnected;
			break;

		default:
			break;
		}

		return isConnectivityAllowed;
	}

	private static final int LOCAL_STORAGE_CAPACITY = 10;

	final class ItemFilter implements ItemMatcher {
		/**
		 * Gives the filter access to the manager's syncStrategies map and its lock.
		 */
		private CloudSyncManager outer = CloudSyncManager.this;
		private boolean historical;

		public ItemFilter(boolean forHistorical) {
			historical = forHistorical;
		}

		@Override
		public boolean matches(Item item) {
			// Types without a registered strategy never match. The map is read here under the
			// syncStrategies lock.
			synchronized (outer.syncStrategies) {
				if (outer.syncStrategies.containsKey(item.getContextType())) {
					SyncStrategy strategy = outer.syncStrategies.get(item.getContextType());

					if (historical) {
						return strategy.isHistoricalEnabled();
					} else {
						return strategy.isSensingEnabled();
					}
				}
			}

			return false;
		}
	}
}
