package com.intel.context;

import android.content.Context;

import com.intel.context.action.executor.HistoricalRequest;
import com.intel.context.exception.ContextException;
import com.intel.context.historical.Page;
import com.intel.context.historical.QueryOption;
import com.intel.context.item.Item;
import com.intel.context.strategy.StrategyException;
import com.intel.util.RulesEngineProvider;

import java.util.List;

/**
 * Historical values for sensors, grouped on 'pages' of information.
 * A page can be requested using a query option, a page id, or both.
 */
public class Historical {

    /**
     * Used only to obtain the historical storage on each call.
     */
    private Context context;

    /**
     * Constructor.
     * @param context The application context
     */
    public Historical(Context context) {
        this.context = context;
    }

    /**
     * Get a page of different sensor values, given a query option.
     * 
     * @param option The query option used to query the page
     * @return The page
     * @throws ContextException Some error occurred
     */
    public final Page getItem(QueryOption option) throws ContextException {
        
        // Delegates with no page id, so the request carries the option alone.
        return getItem(option, null);
    }

    /**
     * Get a page given a page id.
     * 
     * @param pageId The page id
     * @return The page
     * @throws ContextException Some error occurred while getting the pages
     */
    public final Page getItem(String pageId) throws ContextException {
        return getItem(null, pageId);
    }
    
    /**
     * Get a page of historical data.
     * 
     * @param option The query option used to query the page
     * @param pageId The page id
     * @return Historical data page
     * @throws ContextException Some error occurred while getting the
     * information
     */
    public final Page getItem(QueryOption option, String pageId) throws ContextException {
        // Either field of the request may be null. It is handed to the historical storage as
        // built.
        HistoricalRequest request = new HistoricalRequest();
        request.setQueryOption(option);
        request.setPageId(pageId);
        Page res;
        try {
            res = RulesEngineProvider.getHistoricalStorage(context).loadPage(request);
            
        } catch (StrategyException e) {
            // Storage failures surface as ContextException carrying only the message text, not the
            // original exception.
            throw new ContextException(e.getMessage());
        }
        return res;
    }

    /**
     * Store data in bulk mode.
     * @param item The items to store
     * @throws ContextException Some error occurred while storing the data
     */
    public final void setItem(List<Item> item) throws ContextException {
        // A null list fails with an unchecked NullPointerException before any storage lookup, not
        // with ContextException.
        if (item == null) {
            throw new NullPointerException("items parameter cannot be null");
        }
        try {
            RulesEngineProvider.getHistoricalStorage(context).setItemStrategies(item);
        } catch (StrategyException e) {
            throw new ContextException(e.getMessage());
        }
    }
}
