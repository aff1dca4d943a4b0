/*
 * Base for loopers: start records the callback and option, fetches the poller from
 * DataPoller.get() and hands both to the subclass's startPolling. stop calls stopPolling at most
 * once per successful start, with the started flag guarding both calls. The Gson instance and the
 * callback are exposed to subclasses for building and sending JSON events.
 */
package com.intel.aware.csp.datalooper;

import android.content.Context;
import android.os.Binder;
import android.util.Log;

import com.google.gson.Gson;
import com.intel.aware.awareservice.client.AwareClientUtils;

public abstract class DataLooper implements IDataLooper {
    private final Gson gson;
    private IDataLooper.Callback callback;
    private boolean started;
    private Object tag;
    private DataPoller poller;
    private String option;

    public DataLooper() {
        new Binder();
        this.gson = new Gson();
        this.started = false;
    }

    protected abstract void stopPolling(DataPoller poller);

    protected abstract void startPolling(DataPoller poller, String opt) throws Exception;

    /**
     * Returns null when no aware service is available or when the created node reports itself
     * unavailable, so callers must check for null; name and type pass through to the node
     * unchanged.
     */
    protected static DataNode createNode(String name, int type, DataNode.Callback listener) {
        DataNode node = null;
        if (AwareClientUtils.getAwareService() != null) {
            Log.i("DataLooper", String.format("create DataNodeAwareService for %s", name));
            node = new DataNodeAwareService(name, type, listener);
        }

        if((node != null) && (!node.available())) {
            Log.i("DataLooper", String.format("node unavailable %s", name));
            node = null;
        }
        return node;
    }

    /**
     * Lets anonymous callbacks in subclasses hand the looper itself to the looper callback.
     */
    protected final DataLooper self() {
        return this;
    }

    protected final Gson getGson() {
        return this.gson;
    }

    protected final IDataLooper.Callback getCallback() {
        return this.callback;
    }

    /**
     * Ignored while already started. A failed start leaves the looper stopped, so it can be started
     * again. Any failure is rethrown as "Sensor not available" with the cause attached.
     */
    @Override
    public void start(Context context, IDataLooper.Callback callback, String opt) throws Exception {
        if (started) return;
        started = true;

        this.callback = callback;
        this.option = opt;

        try {
            this.poller = DataPoller.get();
            this.startPolling(poller, option);
        } catch (Exception e) {
            started = false;
            throw new Exception("Sensor not available", e);
        }
    }

    @Override
    public void stop() {
        // started is cleared before stopPolling runs, and its errors are printed and swallowed, so
        // a failed stop still allows start to run again.
        if (!started) return;
        started = false;
        try {
            this.stopPolling(poller);
        } catch (Exception e) {
            e.printStackTrace();
        };
    }

    @Override
    public Object getTag() {
        return this.tag;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }
}
