package com.intel.context.core;

import android.content.Context;

import com.intel.context.action.executor.HistoricalRequest;
import com.intel.context.auth.AuthInternal;
import com.intel.context.auth.IAuthInternal;
import com.intel.context.exception.ContextException;
import com.intel.context.historical.Page;
import com.intel.context.item.Item;

import java.util.List;

/**
 * This class is the entry point for accessing ReST services.
 */
public class ContextFacade {
    
    /**
     * Search Historical Context data
     * @param context A valid context instance
     * @param request Request to do historical search
     * @return Historical data
     * @throws ContextException
     */
    public Page getHistoricalPage(Context context, HistoricalRequest request) throws ContextException {
        // Each call builds a new client with the authorization current for the given context.
        RestContextClient rest = this.getRestContextClient(context);
        return rest.getHistoricalPage(context, request);
    }
    
    /**
     * Save historical context states
     * @param context A valid context instance
     * @param items Historical Context states
     */
    public void setHistoricalStates(Context context, List<Item> items) {
        RestContextClient rest = this.getRestContextClient(context);
        // The context is used only to get authorization; an empty items list sends no request.
        rest.setHistoricalStates(items);
    }
    
    /**
     * Get Context states matching parameters
     * @param context A valid context instance
     * @param types Type of context search for
     * @param devices Devices to search
     * @param activities Activities to search
     * @return Collection of context states
     */
    public List<Item> getContextStates(Context context, List<String> types, List<String> devices, List<String> activities) {
        RestContextClient rest = this.getRestContextClient(context);
        // Activities are passed through so the server query filters by activity.
        return rest.getContextStates(types, devices, activities);
    }
    
    /**
     * Set Context States
     * @param context Context app
     * @param items Context States
     */
    public void setContextStates(Context context, List<Item> items) {
        RestContextClient rest = this.getRestContextClient(context);
        // The context is also used by the client to get the device id.
        rest.setContextStates(items, context);
    }
    

    /**
     * Simple private class to return the RestClient after setting up the authorization etc.
     * @param context the focus of the authorization.
     * @return {@link RestContextClient}
     */
    private RestContextClient getRestContextClient(Context context) {
        // Authorization is looked up on every call, so no client or token is kept between calls.
        IAuthInternal authInternal = AuthInternal.getInstance(context);
        RestContextClient result = new RestContextClient(authInternal);
        return result;
    }

}
