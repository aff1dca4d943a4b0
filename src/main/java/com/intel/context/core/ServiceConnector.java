package com.intel.context.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Connection to the {@link LocalService}. {@link #bind} starts and binds the service, the
 * callback gets the service once it is connected.
 */
public class ServiceConnector implements ServiceConnection {
    private static final String TAG = ServiceConnector.class.getName();
    private ServiceCallback callback;
    private ILocalService service;

    public ServiceConnector() {
    }

    public ServiceConnector(ServiceCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts the local service and binds to it.
     *
     * @return true if binding began; the callback gets the result.
     */
    public boolean bind(Context context, ServiceCallback callback) {
        return LocalService.startService(context, callback);
    }

    /**
     * Unbinds and stops the local service.
     */
    public void unbind(Context context) {
        LocalService.stopService(context);
    }

    public boolean isBound() {
        return service != null;
    }

    public ILocalService getService() {
        return service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((LocalService.LocalBinder) binder).getService();
        if (callback != null) {
            callback.onSuccess(service);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.w(TAG, "Service disconnected");
        service = null;
    }
}
