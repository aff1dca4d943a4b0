package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Interface between a source and IEL. Methods are implemented by IEL
 * and are used by a source to communicate with IEL. 
 */
public interface ISourceEngineAccessBinder extends IInterface {
  /**
   * Convenience interface descriptor abbreviation.
   */
  static final String DESC = "com.intel.context.service.ISourceEngineAccessBinder";
  
  /**
   * Registers in user address space (UAS) identifiers that are supported.
   *
   * @param identifierInfo
   *          identifier intended to be available in user address space (UAS)
   */
  public boolean RegisterIdentifier(IdentifierInfo identifierInfo, CFExceptionContainer exception)
      throws RemoteException;
  
  /**
   * Removes informed identifiers from user address space (UAS).
   *
   * @param identifierUaid
   *          identifier uaid, in general: information (identifying or not)
   *          relating user address space (UAS) that identifiers are registered
   *          under
   * @throws RemoteException
   *           severe error code propagated back to the sender
   */
  public boolean DeregisterIdentifier(String identifierUaid, CFExceptionContainer exception)
      throws RemoteException;
  
  /**
   * Supports notification about given source their services (identifiers)
   * availability. Identifiers are available when they are reachable by
   * their source.
   * 
   * @param content
   *          information necessary to identify online identifier exhaustively within
   *          user address space (UAS)
   * @throws RemoteException
   *           severe error code propagated back to the sender
   *           
   */
  public boolean NotifyIdentifierOnline(String content)
      throws RemoteException;
  
  /**
   * Supports notification about given source their services (identifiers)
   * availability. Identifiers are unavailable when they are not reachable by
   * their source.
   * 
   * @param content
   *          information necessary to identify offline identifier exhaustively within
   *          user address space (UAS)
   * @throws RemoteException
   *           severe error code propagated back to the sender
   */
  public boolean NotifyIdentifierOffline(String content)
      throws RemoteException;
  
  /**
   * Local-remote inter-process communication support class.
   *
   * @see Binder
   */
  public static abstract class Stub extends Binder implements ISourceEngineAccessBinder {

    /**
     * Binder transaction code identifying {@link #RegisterIdentifier(IdentifierInfo, CFExceptionContainer) RegisterIdentifier} method.
     */
    static final int REGISTER_IDENTIFIER      = IBinder.FIRST_CALL_TRANSACTION + 0;

    /**
     * Binder transaction code identifying {@link #DeregisterIdentifier(String, CFExceptionContainer) DeregisterIdentifier} method.
     */
    static final int DEREGISTER_IDENTIFIER      = IBinder.FIRST_CALL_TRANSACTION + 1;
    
    /**
     * Binder transaction code identifying {@link #NotifyIdentifierOnline} method.
     */
    static final int NOTIFY_IDENTIFIER_ONLINE = IBinder.FIRST_CALL_TRANSACTION + 2;

    /**
     * Binder transaction code identifying {@link #NotifyIdentifierOffline} method.
     */
    static final int NOTIFY_IDENTIFIER_OFFLINE = IBinder.FIRST_CALL_TRANSACTION + 3;

    /**
     * Constructor.
     */
    public Stub() {

      // Registers this object under DESC, so a caller in the same process gets it directly from
      // asInterface.
      attachInterface(this, DESC);
    }

    /**
     * Converts binder proxy to an interface in the binder class.
     *
     * @param obj
     *          binder proxy
     * @return converted binder proxy
     */
    public static ISourceEngineAccessBinder asInterface( IBinder obj ) {

      if( null == obj ) return null;

      IInterface candidate = obj.queryLocalInterface( DESC );

      // Falls back to a Proxy both when the binder is remote and when the local object implements
      // some other interface.
      if( candidate == null || false == ( candidate instanceof ISourceEngineAccessBinder ) )
        return new Proxy( obj );

      return (ISourceEngineAccessBinder)candidate;
    }

    /** @hide */
    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact( int code, Parcel data, Parcel reply, int flags ) throws RemoteException {

      /* Invoke methods of a class implementing this interface.
       * [Explicit binder call].
       */

      switch( code ) {

        // The case order differs from the code numbering; only the code values must match the
        // proxy's, so they must not be renumbered on one side alone.
        case REGISTER_IDENTIFIER: {

          // Refuses requests whose interface token is not DESC.
          data.enforceInterface( DESC );

          // parcelable data

          IdentifierInfo identifierInfo = null;
          // An int flag of 0 means no IdentifierInfo follows, and the implementation then receives
          // null.
          if( data.readInt() != 0 ) {
            identifierInfo = IdentifierInfo.CREATOR.createFromParcel( data );
          }

          // A fresh container per call collects the error; the caller's container is never sent in
          // the request.
          CFExceptionContainer e = new CFExceptionContainer();

          boolean result = RegisterIdentifier( identifierInfo, e );

          // Reply layout is the no-exception header, the result as 1 or 0, a flag, then the
          // container; the proxy reads it in this order.
          reply.writeNoException();

          if (result) {
            reply.writeInt(1);
          } else {
            reply.writeInt(0);
          }

          // Always 1, so the proxy always refreshes its container from the reply.
          reply.writeInt(1);
          e.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

          return true;
        }

        case NOTIFY_IDENTIFIER_ONLINE: {

          data.enforceInterface( DESC );

          // The string is read without a presence flag; a null written by the proxy comes back as
          // null. Only the result is replied, with no container.
          boolean result = NotifyIdentifierOnline( data.readString() );

          reply.writeNoException();

          if (result) {
            reply.writeInt(1);
          } else {
            reply.writeInt(0);
          }

          return true;
        }

        case NOTIFY_IDENTIFIER_OFFLINE: {

          data.enforceInterface( DESC );

          boolean result = NotifyIdentifierOffline( data.readString() );

          reply.writeNoException();

          if (result) {
            reply.writeInt(1);
          } else {
            reply.writeInt(0);
          }

          return true;
        }

        case DEREGISTER_IDENTIFIER: {

          data.enforceInterface( DESC );

          CFExceptionContainer e = new CFExceptionContainer();

          // Same reply layout as registration; the proxy's read order depends on it.
          boolean result = this.DeregisterIdentifier(data.readString(), e);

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

        case INTERFACE_TRANSACTION: {
          // Descriptor query; answered without checking an interface token.
          reply.writeString( DESC );
          return true;
        }

      } // End 'switch (code)'...

      /* Invoke method implemented elsewhere.
       * [Default binder execution].
       */

      return super.onTransact( code, data, reply, flags );
    }

    /**
     * Stub's counter-part. It shares with it common interface (interface list as of now).
     * As proxy it contains stub instance (i.e. binder object).
     *
     * @hide
     */
    static class Proxy implements ISourceEngineAccessBinder {

      private IBinder mRemote;

      Proxy( IBinder remote ) {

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

      /**
       * Registers in user address space (UAS) identifiers that are supported.
       *
       * @param identifierInfo
       *          information necessary to create identifier in user address space (UAS)
       */
      @Override
      public boolean RegisterIdentifier(IdentifierInfo identifierInfo, CFExceptionContainer e) throws RemoteException {

        Parcel data    = Parcel.obtain();
        Parcel reply   = Parcel.obtain();
        // Never returned as is: failures throw first, so the result always comes from the reply.
        boolean result = true;

        try {

          data.writeInterfaceToken( DESC );

          // parcelable data

          if( null != identifierInfo ) {
            // Presence flag for the parcelable; it must match the read in onTransact.
            data.writeInt( 1 );
            identifierInfo.writeToParcel( data, 0 );
          } else {
            data.writeInt( 0 );
          }

          // Flags 0 makes the call synchronous, waiting for the reply.
          mRemote.transact( Stub.REGISTER_IDENTIFIER, data, reply, 0 );

          // Rethrows a remote exception before any reply field is read.
          reply.readException();

          if (reply.readInt() != 0) {
            result = true;
          } else {
            result = false;
          }

          if (reply.readInt() != 0) {
            // The stub always sets the flag, so e must not be null here.
            e.readFromParcel(reply);
          }

        } finally {

          // Always runs, even when transact or readException throws.
          reply.recycle();
          data.recycle();
        }

        return result;
      }

      /** @hide */
      @Override
      public boolean DeregisterIdentifier(String identifierUaid, CFExceptionContainer e)
          throws RemoteException {

        Parcel data  = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result = true;


        try {

          data.writeInterfaceToken( DESC );

          // Written without a presence flag; writeString carries null itself.
          data.writeString(identifierUaid);

          mRemote.transact( Stub.DEREGISTER_IDENTIFIER, data, reply, 0 );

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
      @Override
      public boolean NotifyIdentifierOnline(String content)
          throws RemoteException {

        Parcel data  = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result = true;

        try {

          data.writeInterfaceToken( DESC );

          data.writeString(content);

          mRemote.transact( Stub.NOTIFY_IDENTIFIER_ONLINE, data, reply, 0 );

          reply.readException();

          // These replies hold only the result int, with no container, matching the notify cases
          // in onTransact.
          if (reply.readInt() != 0) {
            result = true;
          } else {
            result = false;
          }

        } finally {

          reply.recycle();
          data.recycle();
        }

        return result;
      }

      /** @hide */
      @Override
      public boolean NotifyIdentifierOffline(String content)
          throws RemoteException {

        Parcel data  = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result = true;

        try {

          data.writeInterfaceToken( DESC );

          data.writeString(content);

          mRemote.transact( Stub.NOTIFY_IDENTIFIER_OFFLINE, data, reply, 0 );

          reply.readException();

          if (reply.readInt() != 0) {
            result = true;
          } else {
            result = false;
          }

        } finally {

          reply.recycle();
          data.recycle();
        }

        return result;
      }

    } /* Proxy */
  }   /* Stub */
}
