/*
 * Marshals the three observer calls over Android binder. The Proxy runs where the observer's
 * binder is remote and writes each call into a Parcel: the interface token, then each Parcelable
 * argument as an int presence flag followed by its fields. The Stub's onTransact reads the same
 * layout in the same order and calls the abstract methods its subclass implements. asInterface
 * decides whether a binder is used directly or wrapped in a Proxy. Both sides share the
 * transaction codes and the descriptor, and any change to argument order must be made in both the
 * Proxy and onTransact.
 */
package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the Context Framework delivers the items of a subscription and
 * its state changes to a client. Implemented on the client side by {@link ItemObserverWrapper}.
 */
public interface IItemObserver extends IInterface {

    public static abstract class Stub extends Binder implements IItemObserver {

        private static final String DESCRIPTOR = "com.intel.context.service.IItemObserver";

        /**
         * The codes are offsets 0, 1 and 2 from FIRST_CALL_TRANSACTION; Proxy sends them and
         * onTransact dispatches on them, so renumbering only one side routes calls to the wrong
         * method.
         */
        static final int TRANSACTION_itemReceived = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_subscriptionStatus = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_getHash = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from this process that carries an attached IItemObserver is returned as is, so
         * calls become plain Java calls with no parceling; any other binder is wrapped in a Proxy,
         * and null stays null.
         */
        public static IItemObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IItemObserver) {
                return (IItemObserver) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a descriptor query without checking a token, since the caller sends
                // none.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_itemReceived: {
                    // Throws SecurityException when the token written by writeInterfaceToken names
                    // another interface.
                    data.enforceInterface(DESCRIPTOR);
                    Item item = null;
                    // A 0 flag means the sender passed null; any other value means the item's
                    // fields follow for CREATOR to read.
                    if (0 != data.readInt()) {
                        item = Item.CREATOR.createFromParcel(data);
                    }
                    this.itemReceived(item);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_subscriptionStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    DataSetIdent dataSet = null;
                    // dataSet's flag is read before status's because the Proxy writes them in that
                    // order.
                    if (0 != data.readInt()) {
                        dataSet = DataSetIdent.CREATOR.createFromParcel(data);
                    }
                    CFSubscriptionState status = null;
                    if (0 != data.readInt()) {
                        status = CFSubscriptionState.CREATOR.createFromParcel(data);
                    }
                    this.subscriptionStatus(dataSet, status);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getHash: {
                    data.enforceInterface(DESCRIPTOR);
                    // The result goes after writeNoException so the Proxy can read the exception
                    // header first and the int second.
                    int result = this.getHash();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
            }
            // Codes this interface does not define fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements IItemObserver {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void itemReceived(Item item) throws RemoteException {
                // Both parcels come from a pool and are recycled in finally, so they are returned
                // even when transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (item != null) {
                        data.writeInt(1);
                        item.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flag 0 makes the call synchronous: it blocks until the remote onTransact
                    // returns, and readException then rethrows any exception the remote side wrote
                    // into the reply.
                    mRemote.transact(Stub.TRANSACTION_itemReceived, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void subscriptionStatus(DataSetIdent dataSet, CFSubscriptionState status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // With a null dataSet and a non-null status, data holds the token, 0, 1, then
                    // status's fields.
                    if (dataSet != null) {
                        data.writeInt(1);
                        dataSet.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (status != null) {
                        data.writeInt(1);
                        status.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_subscriptionStatus, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getHash() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getHash, data, reply, 0);
                    reply.readException();
                    // Read only after readException, mirroring the Stub writing the exception
                    // header before the int.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /** Delivers an item of the subscription. */
    public void itemReceived(Item item) throws RemoteException;

    /** Reports a change in the state of the subscription. */
    public void subscriptionStatus(DataSetIdent dataSet, CFSubscriptionState status) throws RemoteException;

    /** Identifies the observer behind the binder, the same for every wrapper of one observer. */
    public int getHash() throws RemoteException;
}
