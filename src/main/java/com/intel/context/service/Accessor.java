package com.intel.context.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Connection of a Context Source to the CAC. Binds the CAC's registration service and waits for
 * it, so it must not be created on the main thread.
 */
public class Accessor {

    /**
     * Action of the CAC service that Context Sources register with.
     */
    public static final String ACTION_REGISTER_SOURCE = "com.intel.context.service.REGISTER_SOURCE";

    private static final long CONNECT_TIMEOUT_SECONDS = 10;

    private final Context context;
    private final CountDownLatch connected = new CountDownLatch(1);
    private volatile IPublisherBinder binder;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = IPublisherBinder.Stub.asInterface(service);
            connected.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    /**
     * Binds the CAC and waits until it is connected.
     *
     * @throws CFException if the CAC can not be bound or does not answer in time.
     */
    public Accessor(Context context) {
        this.context = context;
        // Services are bound by explicit intent: the CAC is the installed service handling the action.
        Intent intent = new Intent(ACTION_REGISTER_SOURCE);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            throw new CFException("CAC not installed", CFException.Source.CFERROR_SRC_FRAMEWORK,
                    CFException.ErrorCode.CFERROR_FATAL_ERROR);
        }
        intent.setClassName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new CFException("Unable to bind the CAC", CFException.Source.CFERROR_SRC_FRAMEWORK,
                    CFException.ErrorCode.CFERROR_FATAL_ERROR);
        }
        try {
            connected.await(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (binder == null) {
            disconnect();
            throw new CFException("No connection with CAC", CFException.Source.CFERROR_SRC_FRAMEWORK,
                    CFException.ErrorCode.CFERROR_FATAL_ERROR);
        }
    }

    public PublisherInterface getPublisherInterface() {
        IPublisherBinder current = binder;
        if (current == null) {
            throw new CFException("No connection with CAC", CFException.Source.CFERROR_SRC_FRAMEWORK,
                    CFException.ErrorCode.CFERROR_FATAL_ERROR);
        }
        return new PublisherInterface(current);
    }

    /**
     * Releases the connection with the CAC.
     */
    public void disconnect() {
        binder = null;
        context.unbindService(connection);
    }

    /**
     * Registration calls a Context Source makes to the CAC.
     */
    public static class PublisherInterface {

        private IPublisherBinder binder;

        PublisherInterface(IPublisherBinder binder) {
            this.binder = binder;
        }

        /**
         * A transport failure becomes a fatal framework CFException, and an error reported by the
         * CAC is rethrown unchanged.
         */
        public boolean RegisterContextSource(String token, ISourceAccess source) throws CFException {
            CFExceptionContainer eContainer = new CFExceptionContainer();
            boolean ret;
            try {
                ret = this.binder.RegisterContextSource(token, source, eContainer);
            } catch (RemoteException e) {
                throw new CFException("Problem communicating with CAC",
                        CFException.Source.CFERROR_SRC_FRAMEWORK,
                        CFException.ErrorCode.CFERROR_FATAL_ERROR);
            }
            if (!eContainer.isEmpty()) {
                throw eContainer.getE();
            }
            return ret;
        }
    }
}
