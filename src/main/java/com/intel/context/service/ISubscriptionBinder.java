/*
 * Defines a Binder IPC contract for adding and removing item observers, with a Stub that a service
 * extends and a Proxy that clients use. A caller passes an IBinder to asInterface. That returns
 * the local object when the binder lives in the same process and wraps it in a Proxy otherwise.
 * Each Proxy method writes the interface token and its arguments into a Parcel, transacts with a
 * numeric code, and reads back the result and an exception container. Stub.onTransact reverses
 * this: it decodes the arguments in the same order, calls the abstract method, and writes the
 * reply in the order the Proxy reads it.
 */
package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISubscriptionBinder extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder
    implements ISubscriptionBinder
    {
        
        /**
         * Interface token that each Proxy call writes and onTransact checks with enforceInterface;
         * both sides must use the same string or the transaction is rejected.
         */
        private static final String DESCRIPTOR = "com.intel.context.service.ISubscriptionBinder";
        
        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // can hand it straight to callers in the same process instead of building a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * Cast an IBinder object into an ISubscriptionBinder interface,
         * generating a proxy if needed.
         */
        public static ISubscriptionBinder asInterface(IBinder obj)
        {
            // A null binder maps to a null interface rather than to a Proxy around nothing.
            if ((obj==null)) {
                return null;
            }
            // Non-null only when the binder is a local object registered under DESCRIPTOR; a
            // remote binder yields null and falls through to the Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof ISubscriptionBinder))) {
                return ((ISubscriptionBinder)iin);
            }
            return new Proxy(obj);
        }
        
        @Override public IBinder asBinder()
        {
            return this;
        }
        
        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            
            switch (code)
            {
                // Answers the descriptor query with the interface token without reading anything
                // from data.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return (true);
                }
                case TRANSACTION_addItemObserver: {
                    // Checks the caller's interface token against DESCRIPTOR; this must come
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    IItemObserver _arg0;
                    _arg0 = IItemObserver.Stub.asInterface(data.readStrongBinder());
                    com.intel.context.service.SubscriptionTuplet _arg1;
                    // A leading int says whether a SubscriptionTuplet follows: 0 means null, and
                    // any other value means the object was written after it, matching the Proxy's
                    // encoding.
                    if ((0!=data.readInt())) {
                        _arg1 = com.intel.context.service.SubscriptionTuplet.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg1 = null;
                    }
                    CFExceptionContainer _arg2;
                    // The exception container is an output-only argument: a fresh one is created
                    // here, filled by the implementation, and sent back in the reply.
                    _arg2 = new CFExceptionContainer();
                    DataSetIdent _result = this.addItemObserver(_arg0, _arg1, _arg2);
                    // Reply layout is the no-exception header, then a presence flag followed by
                    // the DataSetIdent when it is non-null, then a flag of 1 and the exception
                    // container; Proxy.addItemObserver reads the fields in this order.
                    reply.writeNoException();
                    if ((_result!=null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    // The container created above is never null, so its presence flag is always 1.
                    reply.writeInt(1);
                    _arg2.writeToParcel(reply, 1);
                    return true;
                }
                case TRANSACTION_removeItemObserver: {
                    data.enforceInterface(DESCRIPTOR);
                    IItemObserver _arg0;
                    _arg0 = IItemObserver.Stub.asInterface(data.readStrongBinder());
                    DataSetIdent _arg1;
                    // Uses the same presence-flag encoding as above, here for the DataSetIdent
                    // naming the subscription to remove.
                    if ((0!=data.readInt())) {
                        _arg1 = DataSetIdent.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg1 = null;
                    }
                    CFExceptionContainer _arg2;
                    _arg2 = new CFExceptionContainer();
                    boolean _result = this.removeItemObserver(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    // Booleans travel as the int 1 or 0, and the Proxy decodes them with a test
                    // against 0.
                    reply.writeInt(((_result)?(1):(0)));
                    reply.writeInt(1);
                    _arg2.writeToParcel(reply, 1);
                    return true;
                }
                case TRANSACTION_removeAllItemObservers: {
                    data.enforceInterface(DESCRIPTOR);
                    IItemObserver _arg0;
                    // Only the observer is sent, so there is no flag-then-object step before the
                    // container.
                    _arg0 = IItemObserver.Stub.asInterface(data.readStrongBinder());
                    CFExceptionContainer _arg1;
                    _arg1 = new CFExceptionContainer();
                    boolean _result = this.removeAllItemObservers(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    reply.writeInt(1);
                    _arg1.writeToParcel(reply, 1);
                    return true;
                }
            }
            // Codes not matched above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        
        static class Proxy implements ISubscriptionBinder
        {
            /**
             * Remote binder that every call is transacted on; asBinder also returns it.
             */
            private IBinder mRemote;
            
            Proxy(IBinder remote)
            {
                mRemote = remote;
            }
            
            @Override public IBinder asBinder()
            {
                return mRemote;
            }
            
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            @Override public DataSetIdent addItemObserver(IItemObserver iobserver, SubscriptionTuplet tupl, CFExceptionContainer exceptions) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                DataSetIdent _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the observer's own binder so the service can call it back; a null
                    // observer is sent as a null binder.
                    _data.writeStrongBinder((((iobserver!=null))?(iobserver.asBinder()):(null)));
                    if ((tupl!=null)) {
                        _data.writeInt(1);
                        tupl.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // Blocks until the remote side replies, because flags is 0 rather than
                    // one-way.
                    mRemote.transact(Stub.TRANSACTION_addItemObserver, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply header, before
                    // any result is read.
                    _reply.readException();
                    if ((0!=_reply.readInt())) {
                        _result = DataSetIdent.CREATOR.createFromParcel(_reply);
                    }
                    else {
                        _result = null;
                    }
                    // The caller's container is filled in place only when this flag is nonzero, so
                    // callers must pass a non-null container.
                    if ((0!=_reply.readInt())) {
                        exceptions.readFromParcel(_reply);
                    }
                }
                finally {
                    // Both parcels return to the pool even when transact or a read throws, and
                    // neither may be used afterwards.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public boolean removeItemObserver(IItemObserver iobserver, DataSetIdent subscription, CFExceptionContainer exceptions) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((iobserver!=null))?(iobserver.asBinder()):(null)));
                    if ((subscription!=null)) {
                        _data.writeInt(1);
                        subscription.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_removeItemObserver, _data, _reply, 0);
                    _reply.readException();
                    // Reads the result int first and then the container flag, the order in which
                    // onTransact wrote them.
                    _result = (0!=_reply.readInt());
                    if ((0!=_reply.readInt())) {
                        exceptions.readFromParcel(_reply);
                    }
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public boolean removeAllItemObservers(IItemObserver iobserver, CFExceptionContainer exceptions) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((iobserver!=null))?(iobserver.asBinder()):(null)));
                    mRemote.transact(Stub.TRANSACTION_removeAllItemObservers, _data, _reply, 0);
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                    if ((0!=_reply.readInt())) {
                        exceptions.readFromParcel(_reply);
                    }
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
        
        /**
         * Stub and Proxy must agree on each code, so renumbering these breaks any caller built
         * against the old values.
         */
        static final int TRANSACTION_addItemObserver = (IBinder.FIRST_CALL_TRANSACTION + 0);
        
        static final int TRANSACTION_removeItemObserver = (IBinder.FIRST_CALL_TRANSACTION + 1);
        
        static final int TRANSACTION_removeAllItemObservers = (IBinder.FIRST_CALL_TRANSACTION + 2);
        
    }
    
    /** Adds item observer to Context Framework. Waits and returns a subscription identifier on success */
    public DataSetIdent addItemObserver(IItemObserver iobserver, SubscriptionTuplet tupl, CFExceptionContainer exceptions) throws RemoteException;
    
    /**
     * Removes an item observer from Context Framework.
     * If a DataSetIdent is passed in then removes only the specified subscription.
     */
    public boolean removeItemObserver(IItemObserver iobserver, DataSetIdent subscription, CFExceptionContainer exceptions) throws RemoteException;
    
    /** Removes all observers of the given observer from Context Framework. */
    public boolean removeAllItemObservers(IItemObserver iobserver, CFExceptionContainer exceptions) throws RemoteException;
    
}
