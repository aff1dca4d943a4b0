package com.intel.context.strategy;

import com.intel.context.action.executor.HistoricalRequest;
import com.intel.context.historical.Page;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;

import java.util.List;

/**
 * Interface for the {@link com.intel.context.strategy.StrategyLoader StrategyLoader} to set
 * strategies to all (or some) items represented by a {@link com.intel.context.item.ContextType
 * ContextType}. Also, it enables the loader to set item strategies, and global strategies.
 */
public interface StrategySetter {

	/**
	 * Sets a {@code Strategy} for an item represented by a {@code ContextType}
	 * Example: {@code SMSHistoryItem} is represented by {@code ContextType.MESSAGE}
	 * 
	 * @param itemType item type
	 * @param strategy strategy object for calling execute actions
	 * @throws StrategyException thrown when the strategy for itemType could not be set
	 */
	public void setStrategy(ContextType itemType, SyncStrategy strategy) throws StrategyException;
	
	/**
	 * Loads a {@code HistoricalRequest} into a {@code Strategy}.  
	 * 
	 * @param request historical request object with custom parameters
	 * @return page of {@code Item}s matching the HistoricalRequest.
	 * @throws StrategyException thrown when an item request is not supported, or not ready
	 */
	public Page loadPage(HistoricalRequest request) throws StrategyException;
	
	/**
	 * Sets the syncing strategy for a given list of {@code Item}s. 
	 * @param items list of items to have a defined strategy
	 */
	public void setItemStrategies(List<Item> items);
	
	/**
	 * Sets the global privacy strategy of the SDK.
	 * @param strategy the global strategy to be set
	 */
	public void setGlobalStrategy(ConnectivityStrategy strategy);
	
	
}
