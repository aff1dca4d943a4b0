package com.intel.context.sync;

import android.content.Context;
import android.util.Log;

import com.intel.context.auth.IAuthInternal;
import com.intel.context.core.ContextFacade;
import com.intel.context.exception.ContextException;
import com.intel.context.exception.RestException;
import com.intel.context.item.Item;

import java.io.SyncFailedException;
import java.util.List;

/**
 * Encapsulates the process of uploading historical states to the web service.
 */
public final class HistoricalUploadTask implements Runnable {

    private static final String TAG = "com.intel.context.a.a.a.d";
    final private Context context;
    final private ContextFacade coreService;
    final private List<Item> items;
    final private ResultCallback callback;
    private IAuthInternal authInternal;

    public HistoricalUploadTask(Context context, ContextFacade coreService, List<Item> items,
                                ResultCallback callback, IAuthInternal authInternal) {
        this.context = context;
        this.coreService = coreService;
        this.items = items;
        this.callback = callback;
        this.authInternal = authInternal;
    }

    @Override
    public final void run() {
        // Every outcome is delivered through dispatchResult on a fresh thread, so the callback
        // never runs on the thread executing this task.
        try {

            //  our local variables
            List<Item> cached = items;
            // An empty list skips the server call but is still reported as a success, passing back
            // the same empty list.
            if (!cached.isEmpty()) {

                try {
                    //  Cached locally, send to server
                    coreService.setHistoricalStates(context, cached);

                } catch (ContextException e) {
                    String msg = "Historical service setHistorical Failed: " + e.getMessage();
                    Log.e(TAG, "Historical service setHistorical Failed: ");
                    // This SyncFailedException is caught by the outer handler below and dispatched
                    // as the error result.
                    throw new SyncFailedException("Historical service setHistorical Failed: " + e.getMessage());
                } catch (RestException e) {
                    // A 401 triggers one token refresh and at most one retry. A failed retry of
                    // any kind is reported without another attempt.
                    if (e.getErrorCode() == 401) {
                        // token might have expired
                        if (authInternal.refreshAccessToken()) {
                            // refresh succeeded -> resubmit  request
                            try {
                                coreService.setHistoricalStates(context, cached);
                            } catch (ContextException e1) {
                                String msg = "Historical service setHistorical Failed: " + e1.getMessage();
                                Log.e(TAG, "Historical service setHistorical Failed: ");
                                throw new SyncFailedException(msg);
                            } catch (RestException e1) {
                                String msg = "Historical service setHistorical Failed: " + e1.getMessage();
                                Log.e(TAG, "Historical service setHistorical Failed: ");
                                throw new SyncFailedException(msg);
                            }
                        } else {
                            // refresh failed -> give up
                            Log.e(TAG, "Historical service setHistorical Failed: ");
                            // Reached when refreshAccessToken returns false.
                            throw new SyncFailedException("Historical service setHistorical Failed: Unable to refresh access token");
                        }
                    } else {
                        // something wrong while communicating with the server
                        String msg = "Historical service setHistorical Failed: " + e.getMessage();
                        Log.e(TAG, "Historical service setHistorical Failed: ");
                        throw new SyncFailedException(msg);
                    }
                }
            }

            //  Call backs
            dispatchResult(items);

        } catch (SyncFailedException e) {
            //  Call backs with the exception
            dispatchResult(e);
        }
    }

    /**
     * Dispatches the given result object back to callback's recipient. The object is expected to be either the
     * result to dispatch, or an exception that made the task fail.
     *
     * @param result The result
     */
    private void dispatchResult(Object result) {
        // Each dispatch starts a new thread. A SyncFailedException makes CallbackRunner call
        // onFailure. Unchecked exceptions are not caught in run(), so they produce no
        // callback.
        new Thread(new CallbackRunner(result, this.callback)).start();
    }
}
