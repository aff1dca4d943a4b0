package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Interface between IEL and a source. Methods implemented by sources
 * which are then communicated with by IEL.
 *
 * ISourceAccess is a counterpart of ISourceEngineAccessBinder.
 */
public interface ISourceAccess extends IInterface {
  /**
   * Convenience interface descriptor abbreviation.
   */
  static final String DESC                = "com.intel.context.service.ISourceAccess";

  /**
   * Context activation method.
   * This method is used to create a dataset for context data
   * provisioning to subscribe for context changes.
   *
   * For error details see {@link CFExceptionContainer}.
   * 
   * @param aSubscriptionTuplet
   *          includes information about the activation request
   * @param exception
   *          if set, it indicates an error on source side
   * @throws RemoteException
   *            severe error code to be handled by the framework's core
   */
  public boolean ActivateContext(SubscriptionTuplet aSubscriptionTuplet, DataSetIdent aDataSetIdent, ISourcePublisherBinder aSourcePublisherBinder,
                               CFExceptionContainer exception) throws RemoteException;

  /**
   * Context deactivation method.
   * This method is used to destroy a dataset for context data which has e. g.
   * been used for previously created context subscription.
   *
   * For error details see {@link CFExceptionContainer}.
   * 
   * @param aDataSetIdent
   *          identifies the dataset to be deactivated
   * @param exception
   *          if not successful it indicates an error on source side
   * @throws RemoteException
   *            severe error code to be handled by the framework's core
   */
  public boolean DeactivateContext(DataSetIdent aDataSetIdent, CFExceptionContainer exception) throws RemoteException;

  /**
   * Initiate object's creation.
   *
   * Supplies the source with its peer used to create Interprocess
   * Communication (IPC) channels toward the Context Framework.
   * @param binder
   *          a defined instance of this interface's proxy class used
   *          by source to register identifiers and send notifications
   *          about their online/offline status changes
   */
  public void init(ISourceEngineAccessBinder binder) throws RemoteException;

  /**
   * Takes the instance out of service and frees resources it may
   * be using e.g. memory.
   * @return true if the object's de-initialization is successful,
   *         otherwise false
   */
  public boolean FinalizeSource() throws RemoteException;

  /**
   * Initiates a context update.
   *
   * This method is used to cause the source to update context.
   * After the update, the source should publish context update or
   * provider error.
   * 
   * @throws RemoteException
   *           severe error code to be handled by the framework's core
   */
  public void UpdateContext() throws RemoteException;
  
  /**
   * Local-remote inter-process communication support class.
   *
   * @see Binder
   */
  public static abstract class Stub extends Binder implements ISourceAccess {

    /**
     * Binder transaction code identifying {@link #ActivateContext} method.
     */
    static final int ACTIVATE_CONTEXT           = IBinder.FIRST_CALL_TRANSACTION + 0;
    
    /**
     * Binder transaction code identifying {@link #DeactivateContext} method.
     */
    static final int DEACTIVATE_CONTEXT           = IBinder.FIRST_CALL_TRANSACTION + 1;
    
    /**
     * Binder transaction code identifying {@link #init} method.
     */
    static final int ISA_INIT                    = IBinder.FIRST_CALL_TRANSACTION + 2;

    /**
     * Binder transaction code identifying {@link #FinalizeSource} method.
     */
    static final int FINALIZE_SOURCE                    = IBinder.FIRST_CALL_TRANSACTION + 3;
    
    /**
     * Binder transaction code identifying {@link #UpdateContext} method.
     */
    static final int UPDATE_CONTEXT             = IBinder.FIRST_CALL_TRANSACTION + 4;

    /**
     * Constructor.
     */
    public Stub() {

      // Registers this object under DESC, so queryLocalInterface in the same process hands back
      // this object itself instead of a Proxy.
      attachInterface(this, DESC);
    }

    /**
     * Converts binder proxy to an interface in the binder class.
     *
     * @param obj
     *          binder proxy
     * @return converted binder proxy
     */
    public static ISourceAccess asInterface(IBinder obj) {

      if (obj == null) {
        return null;
      }

      // A non-null result means the binder lives in this process; calls then go straight to the
      // implementation without parceling, and the caller's exception container is filled in place.
      IInterface candidate = obj.queryLocalInterface(DESC);

      if (candidate != null && candidate instanceof ISourceAccess) {
        return (ISourceAccess)candidate;
      }

      // Any other binder is wrapped, so every call goes through transact with the codes above;
      // asInterface never returns null except for a null binder.
      return new Proxy(obj);
    }

    /** @hide */
    @Override
    public IBinder asBinder() {

      return this;
    }

    /** @hide */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {

      /* Invoke methods of a class implementing this interface.
       * [Explicit binder call].
       */

      switch (code) {

        case ACTIVATE_CONTEXT: {

          // Rejects a request whose interface token is not DESC, such as one written by a proxy of
          // another interface that reuses the same transaction codes.
          data.enforceInterface(DESC);

          SubscriptionTuplet subscriptionTuplet = null;
          // Each parcelable is preceded by an int flag: 0 means null, anything else means an
          // object follows. Reads must keep the proxy's write order: tuplet, dataset ident, then
          // publisher binder.
          if (data.readInt() != 0) {
              subscriptionTuplet = SubscriptionTuplet.CREATOR.createFromParcel(data);
          }

          DataSetIdent dataSetIdent = null;
          if (data.readInt() != 0) {
            dataSetIdent = DataSetIdent.CREATOR.createFromParcel(data);
          }

          // A null binder gives a null publisher, which is passed to the implementation as is.
          ISourcePublisherBinder sourcePublisherBinder = ISourcePublisherBinder.Stub.asInterface(data.readStrongBinder());

          // The caller's container is not sent in the request; a fresh one collects the source's
          // error and travels back only in the reply.
          CFExceptionContainer e = new CFExceptionContainer();
          
          boolean result = ActivateContext(subscriptionTuplet, dataSetIdent, sourcePublisherBinder, e);

          // Reply layout is the no-exception header, the result as 1 or 0, a presence flag, then
          // the container. The proxy reads it in exactly this order.
          reply.writeNoException();
          if (result) {
            reply.writeInt(1);
          } else {
            reply.writeInt(0);
          }

          // The flag is always 1, so the proxy always overwrites its container, even when the call
          // succeeded.
          reply.writeInt(1);
          e.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

          return true;
        }

        case DEACTIVATE_CONTEXT: {

          data.enforceInterface(DESC);

          DataSetIdent dataSetIdent = null;
          if (data.readInt() != 0) {
            dataSetIdent = DataSetIdent.CREATOR.createFromParcel(data);
          }

          CFExceptionContainer e = new CFExceptionContainer();

          boolean result = DeactivateContext(dataSetIdent, e);

          reply.writeNoException();
          if (result) {
            reply.writeInt(1);
          } else {
            reply.writeInt(0);
          }

          reply.writeInt(1);
          e.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

          return true;
        }

        case ISA_INIT: {

          data.enforceInterface(DESC);

          init(ISourceEngineAccessBinder.Stub.asInterface(data.readStrongBinder()));

          reply.writeNoException();

          return true;
        }

        case FINALIZE_SOURCE: {
          data.enforceInterface(DESC);

          boolean result = FinalizeSource();

          reply.writeNoException();

          // Unlike activation and deactivation, this reply carries only the result, with no
          // container.
          if (result == true) {
            reply.writeInt(1);
          } else {
            reply.writeInt(0);
          }

          return true;
        }

        case UPDATE_CONTEXT: {

          data.enforceInterface(DESC);

          UpdateContext();

          reply.writeNoException();

          return true;
        }

        // Answers descriptor queries with DESC; no interface token is checked for this code.
        case INTERFACE_TRANSACTION: {

            reply.writeString(DESC);

            return true;
        }

      } // End 'switch (code)'...

      /* Invoke method implemented elsewhere.
       * [Default binder execution].
       */

      return super.onTransact(code, data, reply, flags);
    }

    /**
     * Stub's counter-part. It shares with it common interface (interface list as of now).
     * As proxy it contains stub instance (i.e. binder object).
     *
     * @hide
     */
    static class Proxy implements ISourceAccess {

      private IBinder mRemote;

      Proxy(IBinder remote) {

        mRemote = remote;
      }

      /** @hide */
      public IBinder asBinder() {

        return mRemote;
      }

      /** @hide */
      public String getInterfaceDescriptor() {

        return DESC;
      }

      /** @hide */
      public boolean ActivateContext(SubscriptionTuplet aSubscriptionTuplet, DataSetIdent aDataSetIdent, ISourcePublisherBinder aSourcePublisherBinder, CFExceptionContainer e) throws RemoteException {

        Parcel data    = Parcel.obtain();
        Parcel reply   = Parcel.obtain();
        // The initial value is never returned: a failed transact or readException throws before
        // the return, so the result always comes from the reply.
        boolean result = true;

        try {

          data.writeInterfaceToken(DESC);

          // The presence flags here must mirror the reads in onTransact; a missing or extra int
          // shifts every later field.
          if (aSubscriptionTuplet != null) {
            data.writeInt(1);
            aSubscriptionTuplet.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }

          if (aDataSetIdent != null) {
            data.writeInt(1);
            aDataSetIdent.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }

          // The publisher travels as a binder so the source can call back into it; null stays null
          // on the other side.
          data.writeStrongBinder((aSourcePublisherBinder != null)? aSourcePublisherBinder.asBinder():null);

          // Flags 0 makes the call synchronous: it blocks until the stub has written the whole
          // reply.
          mRemote.transact(Stub.ACTIVATE_CONTEXT, data, reply, 0);

          // Rethrows an exception reported by the remote side in place of the no-exception header;
          // it must precede reading the result.
          reply.readException();

          if (reply.readInt() != 0) {
            result = true;
          } else {
            result = false;
          }

          // The stub always writes 1 here, so e must not be null or readFromParcel fails.
          if (reply.readInt() != 0) {
              e.readFromParcel(reply);
          }

        } finally {

          // Runs on success and on any exception alike, returning both parcels to the pool.
          reply.recycle();
          data.recycle();
        }

        return result;
      }

      /** @hide */
      public boolean DeactivateContext(DataSetIdent aDataSetIdent, CFExceptionContainer e) throws RemoteException {

        Parcel data    = Parcel.obtain();
        Parcel reply   = Parcel.obtain();
        boolean result = true;
    
        try {

          data.writeInterfaceToken(DESC);

          if (aDataSetIdent != null) {
            data.writeInt(1);
            aDataSetIdent.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
    
          mRemote.transact(Stub.DEACTIVATE_CONTEXT, data, reply, 0);

          reply.readException();

          if (reply.readInt() != 0) {
            result = true;
          } else {
            result = false;
          }

          if (reply.readInt() != 0) {
            e.readFromParcel(reply);
          }

        } finally {

          reply.recycle();
          data.recycle();
        }
  
        return result;
      }

      /** @hide */
      public void init(ISourceEngineAccessBinder binder) throws RemoteException {

        Parcel data = Parcel.obtain();
        Parcel reply   = Parcel.obtain();

        try {

          data.writeInterfaceToken(DESC);

          // A null binder is sent as null and turned back into null by asInterface on the source
          // side.
          data.writeStrongBinder((binder != null)?binder.asBinder():null);

          mRemote.transact(Stub.ISA_INIT, data, reply, 0);

          reply.readException();

        } finally {

          reply.recycle();
          data.recycle();
        }
      }

      /** @hide */
      public boolean FinalizeSource() throws RemoteException {

        Parcel  data = Parcel.obtain();
        Parcel  reply   = Parcel.obtain();
        boolean result  = true;

        try {

          data.writeInterfaceToken(DESC);

          mRemote.transact(Stub.FINALIZE_SOURCE, data, reply, 0);

          reply.readException();

          // Any nonzero value counts as success, matching the 1 or 0 the stub writes.
          result = (0)!=reply.readInt();

        } finally {

          reply.recycle();
          data.recycle();
        }
  
        return result;
      }
 
      /** @hide */
      @Override
      public void UpdateContext() throws RemoteException {

          Parcel data  = Parcel.obtain();
          Parcel reply = Parcel.obtain();

          try {

            data.writeInterfaceToken(DESC);

            mRemote.transact(Stub.UPDATE_CONTEXT, data, reply, 0);

            reply.readException();

          } finally {

            reply.recycle();
            data.recycle();
          }
      }

    } /* Proxy */
  }   /* Stub */
}
