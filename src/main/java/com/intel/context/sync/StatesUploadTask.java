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
 * Encapsulates the process of uploading states to the web service in a non-blocking way.
 */
public class StatesUploadTask implements Runnable {

    private static final String TAG = "com.intel.context.a.a.a.e";
    final private Context context;
    final private ContextFacade coreService;
    final private List<Item> items;
    final private ResultCallback callback;
    private IAuthInternal authInternal;

    public StatesUploadTask(Context context, ContextFacade coreService, List<Item> items,
                            ResultCallback callback, IAuthInternal authInternal) {
        this.context = context;
        this.coreService = coreService;
        this.items = items;
        this.callback = callback;
        this.authInternal = authInternal;
    }

    @Override
    public final void run() {

        // Besides SyncFailedException, every other Exception is also converted. This way any
        // Exception in run() still ends in exactly one dispatch.
        try {

            /*
             * Upload
             */
            List<Item> cached = this.items;
            // An empty list makes no server call and is still reported as success with the same
            // list.
            if (!cached.isEmpty()) {
                try {
                    // set the cached states
                    coreService.setContextStates(context, cached);
                } catch (ContextException e) {
                    String msg = "Sensing setStates Failed: " + e.getMessage();
                    Log.e(TAG, "Sensing setStates Failed");
                    throw new SyncFailedException(msg);
                } catch (RestException e) {
                    // A 401 leads to one token refresh and at most one retry. A failure of the
                    // retry is final.
                    if (e.getErrorCode() == 401) {
                        // token might have expired

                        if (authInternal.refreshAccessToken()) {
                            // refresh succeeded -> resubmit  request
                            try {
                                coreService.setContextStates(context, cached);
                            } catch (RestException e1) {
                                String msg = "Sensing setStates Failed: " + e1.getMessage();
                                Log.e(TAG, "Sensing setStates Failed");
                                throw new SyncFailedException(msg);
                            } catch (ContextException e1) {
                                String msg = "Sensing setStates Failed: " + e1.getMessage();
                                Log.e(TAG, "Sensing setStates Failed");
                                throw new SyncFailedException(msg);
                            }
                        } else {
                            // refresh failed -> give up
                            Log.e(TAG, "Sensing setStates Failed");
                            throw new SyncFailedException("Sensing setStates Failed: Unable to refresh access token");
                        }
                    } else {
                        // something wrong while communicating with the server
                        String msg = "Sensing setStates Failed: " + e.getMessage();
                        Log.e(TAG, "Sensing setStates Failed");
                        throw new SyncFailedException(msg);
                    }
                }
            }

            /*
             * Wrap up
             */
            dispatchResult(items);

        } catch (SyncFailedException e) {
            dispatchResult(e);
        } catch (Exception e) {
            // Wrapping is needed because CallbackRunner routes only SyncFailedException to
            // onFailure. A raw exception of another type would reach onResult as if it
            // were a result.
            dispatchResult(new SyncFailedException(e.getMessage()));
        }

    }


    /**
     * Dispatches the given result object back to callback's recipient. The object is expected to be either the
     * result to dispatch, or an exception that made the task fail.
     *
     * @param result The result
     */
    private void dispatchResult(Object result) {
        // A new thread per dispatch keeps the callback off the thread that ran the upload.
        new Thread(new CallbackRunner(result, this.callback)).start();
    }

}
