/*
 * Declares a two-call binder interface whose abstract Stub attaches itself under its descriptor,
 * so a same-process queryLocalInterface with that descriptor returns the stub itself; concrete
 * subclasses must supply dummyCall and itemReceived.
 */
package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Minimal binder interface implemented by {@link Dummy}.
 */
public interface IDummy extends IInterface {

    public static abstract class Stub extends Binder implements IDummy {

        private static final String DESCRIPTOR = "com.intel.context.service.IDummy";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    public void dummyCall() throws RemoteException;

    public void itemReceived(Item item) throws RemoteException;
}
