package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface through which the Context Framework tells a client that identifiers become
 * available or unavailable. Implemented on the client side by {@link IdentifierObserverWrapper}.
 */
public interface IIdentifierObserver extends IInterface {

    public static abstract class Stub extends Binder implements IIdentifierObserver {

        private static final String DESCRIPTOR = "com.intel.context.service.IIdentifierObserver";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    public void newIdentifierAvailable(IdentifierInfo info) throws RemoteException;

    public void identifierNotAvailable(String name) throws RemoteException;

    public int getHash() throws RemoteException;
}
