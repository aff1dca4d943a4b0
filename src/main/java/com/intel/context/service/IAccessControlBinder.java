package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 IAccessControlBinder is the binder interface used to read and write access policies
 and to assert credentials.
 */
public interface IAccessControlBinder extends IInterface {

  /**
   Adds the specified AccessPolicy.

   @param policy The AccessPolicy to be added
   @param identifier The AccessPolicy identifier, refer to the resource to be protected.
   For example, an item name.
   @param e A container for a {@link CFException}
   which will be set in case of failure
   @return true on success, false otherwise
   */
  boolean addPolicy(String policy, String identifier, CFExceptionContainer e) throws
      RemoteException;

    /**
     * Removes the AccessPolicy associated to the specified identifier.
     *
     * @param policy The AccessPolicy to be removed.
     * @param identifier The identifier to which the AccessPolicy is associated to,
     *                   the item name it refers to.
     * @param e A container for a {@link CFException} which will be set in case of failure.
     * @return True on success, false otherwise.
     * @throws RemoteException
     */
  boolean removePolicy(String policy, String identifier, CFExceptionContainer e) throws
      RemoteException;

    /**
     Retrieves the AccessPolicy set in form of {@link PolicyMap}
     for this specific policy and identifier.

     @param policy The policy from which one AccessPolicy from the set has to be obtained from.
     @param identifier The identifier to which the AccessPolicy is associated to,
     the item name it refers to.
     @param e A container for a {@link CFException}
     which will be set in case of failure.
     @return The PolicyMap object containing the AccessPolicy set
     for the given identifier, or null.
     @throws RemoteException
     */
  PolicyMap getPolicies(String policy, String identifier, CFExceptionContainer e) throws
      RemoteException;

    /**
     * Asserts the credentials for an application having the identity id.
     *
     * @param id Identity of the application to add the credentials for.
     * @param credentials The credentials to be added.
     * @param e A container for a {@link CFException}
     * which will be set in case of failure.
     * @return True on success, false otherwise.
     * @throws RemoteException
     */
  boolean assertCredentials(int id, byte[] credentials, CFExceptionContainer e) throws
      RemoteException;

    /**
     * Local implementation of IAccessControlBinder, simply propagating the call
     * at the Java level.
     */
  abstract class Stub extends Binder implements IAccessControlBinder {

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IAccessControlBinder asInterface(IBinder obj) {
            if ((obj == null))
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAccessControlBinder)))
                return ((IAccessControlBinder) iin);
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_addPolicy: {
                data.enforceInterface(DESCRIPTOR);
                String policy = data.readString();
                String identifier = data.readString();
                CFExceptionContainer e = new CFExceptionContainer();
                boolean success = this.addPolicy(policy, identifier, e);
                reply.writeNoException();
                reply.writeInt((success ? 1 : 0));
                reply.writeInt(1);
                e.writeToParcel(reply, 1);
                return true;
            }
            case TRANSACTION_removePolicy: {
                data.enforceInterface(DESCRIPTOR);
                String policy = data.readString();
                String identifier = data.readString();
                CFExceptionContainer e = new CFExceptionContainer();
                boolean success = this.removePolicy(policy, identifier, e);
                reply.writeNoException();
                reply.writeInt((success ? 1 : 0));
                reply.writeInt(1);
                e.writeToParcel(reply, 1);
                return true;
            }
            case TRANSACTION_getPolicies: {
                data.enforceInterface(DESCRIPTOR);
                String policy = data.readString();
                String identifier = data.readString();
                CFExceptionContainer e = new CFExceptionContainer();
                PolicyMap _result = this.getPolicies(policy, identifier, e);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                reply.writeInt(1);
                e.writeToParcel(reply, 1);
                return true;
            }
            case TRANSACTION_assertCredentials: {
                data.enforceInterface(DESCRIPTOR);
                int id = data.readInt();
                byte[] credentials = data.createByteArray();
                CFExceptionContainer e = new CFExceptionContainer();
                boolean success = this.assertCredentials(id, credentials, e);
                reply.writeNoException();
                reply.writeInt((success ? 1 : 0));
                reply.writeInt(1);
                e.writeToParcel(reply, 1);
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static class Proxy implements IAccessControlBinder {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean addPolicy(String policy, String identifier, CFExceptionContainer e)
                throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(policy);
                    _data.writeString(identifier);
                    mRemote.transact(Stub.TRANSACTION_addPolicy, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                    if (0 != _reply.readInt()) {
                        e.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean removePolicy(String policy, String identifier, CFExceptionContainer e)
                throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(policy);
                    _data.writeString(identifier);
                    mRemote.transact(Stub.TRANSACTION_removePolicy, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                    if (0 != _reply.readInt()) {
                        e.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public PolicyMap getPolicies(String policy, String identifier, CFExceptionContainer e)
                throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                PolicyMap _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(policy);
                    _data.writeString(identifier);
                    mRemote.transact(Stub.TRANSACTION_getPolicies, _data, _reply, 0);
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = PolicyMap.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    if (0 != _reply.readInt()) {
                        e.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean assertCredentials(int id, byte[] credentials, CFExceptionContainer e)
                throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    _data.writeByteArray(credentials);
                    mRemote.transact(Stub.TRANSACTION_assertCredentials, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                    if (0 != _reply.readInt()) {
                        e.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        private static final String DESCRIPTOR = "com.intel.context.service.IAccessControlBinder";

        private static final int TRANSACTION_addPolicy = (IBinder.FIRST_CALL_TRANSACTION + 0);

        private static final int TRANSACTION_removePolicy = (IBinder.FIRST_CALL_TRANSACTION + 1);

        private static final int TRANSACTION_getPolicies = (IBinder.FIRST_CALL_TRANSACTION + 2);

        private static final int TRANSACTION_assertCredentials = (IBinder.FIRST_CALL_TRANSACTION + 3);
    }
}
