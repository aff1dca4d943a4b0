package com.intel.context.sync;

import android.content.Context;
import android.util.Log;

import com.intel.context.auth.IAuthInternal;
import com.intel.context.core.ContextFacade;
import com.intel.context.exception.ContextException;
import com.intel.context.exception.RestException;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;

import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates the generic process for fetching states from the web service.
 */
public class StatesFetchTask implements Runnable {

    private static final String TAG = "com.intel.context.a.a.a.c";
    final private Context context;
    final private ContextFacade coreService;
    private List<ContextType> contextTypes;
    private List<String> devices;
    final private ResultCallback callback;
    private IAuthInternal authInternal;

    public StatesFetchTask(Context context, ContextFacade coreService, List<ContextType> contextTypes,
                           List<String> devices, ResultCallback callback, IAuthInternal authInternal) {
        this.context = context;
        this.coreService = coreService;
        this.contextTypes = contextTypes;
        this.devices = devices;
        this.callback = callback;
        this.authInternal = authInternal;
    }

    @Override
    public final void run() {
        //  states fetched from web service
        List<Item> fetched;

        // The callback runs on this task's thread, not on a new thread as in the upload tasks. An
        // unchecked exception skips both callbacks.
        try {
            //  try to fetch states
            fetched = fetchStates(contextTypes);

            //  set the result as states results
            callback.onResult(fetched);
        } catch (SyncFailedException e) {
            // there's a problem
            callback.onFailure(e);
        }
    }

    /**
     * Fetches the contextStates from the web service, throwing an exception
     * on failure.
     *
     * @param items   The context items/types to be fetched
     * @return        The fetched items
     * @throws SyncFailedException Thrown on any issue
     */
    private List<Item> fetchStates(List<ContextType> items) throws SyncFailedException {

        List<Item> results;
        // The type names are built once before the first request, so the retry after a token
        // refresh reuses the same list.
        List<String> iTypes = new ArrayList<String>();

        /*
          convert from context types to type names, retrying once if needed
         */
        try {

            // Each type contributes its toString() form, in the order of the given list.
            for (ContextType type : items) {
                iTypes.add(type.toString());
            }
            // fetch states for the type names and devices
            results = coreService.getContextStates(context, iTypes, devices, null);
        } catch (ContextException e) {
            // there was an issue completing the task, stacktraces not needed
            String msg = "Sensing getStates Failed: " + e.getMessage();
            // The log line carries no detail. The cause text travels only in the exception
            // message.
            Log.e(TAG, "Sensing getStates Failed: ");
            throw new SyncFailedException(msg);
        } catch (RestException e) {
            // A 401 causes one token refresh and at most one retry. Any failure of the retry,
            // including a second 401, ends in SyncFailedException with no further attempts.
            if (e.getErrorCode() == 401) {
                // token might have expired
                if (authInternal.refreshAccessToken()) {
                    // refresh succeeded -> resubmit  request
                    try {
                        results = coreService.getContextStates(context, iTypes, devices, null);
                    } catch (ContextException e1) {
                        String msg = "Sensing getStates Failed: " + e1.getMessage();
                        Log.e(TAG, "Sensing getStates Failed: ");
                        throw new SyncFailedException(msg);
                    } catch (RestException e1) {
                        String msg = "Sensing getStates Failed: " + e1.getMessage();
                        Log.e(TAG, "Sensing getStates Failed: ");
                        throw new SyncFailedException(msg);
                    }
                } else {
                    // refresh failed -> give up
                    Log.e(TAG, "Sensing getStates Failed: Unable to refresh access token");
                    // refreshAccessToken returned false, so no retry is made.
                    throw new SyncFailedException("Sensing getStates Failed: Unable to refresh access token");
                }
            } else {
                // something wrong while communicating with the server
                String msg = "Sensing getStates Failed: " + e.getMessage();
                Log.e(TAG, "Sensing getStates Failed: ");
                throw new SyncFailedException(msg);
            }
        }

        // Every path that reaches here has assigned results. All failures leave by throwing.
        return results;

    }

}
