package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Interface between a source and IEL through which a Context Source service registers its
 * {@link ISourceAccess} binder, under the unique token it was bound with. Reached through
 * {@link Accessor#getPublisherInterface()}.
 */
public interface IPublisherBinder extends IInterface {
  /**
   * Convenience interface descriptor abbreviation.
   */
  static final String DESC = "com.intel.context.service.IPublisherBinder";

  /**
   * Registers a Context Source. IEL then initializes it through {@link ISourceAccess#init}.
   *
   * @param token
   *          the unique token the source was bound with
   * @param source
   *          the source's binder
   */
  public boolean RegisterContextSource(String token, ISourceAccess source, CFExceptionContainer exception)
      throws RemoteException;

  /**
   * Local-remote inter-process communication support class.
   */
  public static abstract class Stub extends Binder implements IPublisherBinder {

    static final int REGISTER_CONTEXT_SOURCE = IBinder.FIRST_CALL_TRANSACTION + 0;

    public Stub() {
      attachInterface(this, DESC);
    }

    public static IPublisherBinder asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface candidate = obj.queryLocalInterface(DESC);
      if (candidate != null && candidate instanceof IPublisherBinder) {
        return (IPublisherBinder) candidate;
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
        case REGISTER_CONTEXT_SOURCE: {
          data.enforceInterface(DESC);
          String token = data.readString();
          ISourceAccess source = ISourceAccess.Stub.asInterface(data.readStrongBinder());
          CFExceptionContainer e = new CFExceptionContainer();
          boolean result = RegisterContextSource(token, source, e);
          // Same reply layout as ISourceEngineAccessBinder: result, flag, container.
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          reply.writeInt(1);
          e.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESC);
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }

    static class Proxy implements IPublisherBinder {

      private IBinder mRemote;

      Proxy(IBinder remote) {
        mRemote = remote;
      }

      public IBinder asBinder() {
        return mRemote;
      }

      @Override
      public boolean RegisterContextSource(String token, ISourceAccess source, CFExceptionContainer e)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try {
          data.writeInterfaceToken(DESC);
          data.writeString(token);
          data.writeStrongBinder((source != null) ? source.asBinder() : null);
          mRemote.transact(Stub.REGISTER_CONTEXT_SOURCE, data, reply, 0);
          reply.readException();
          result = reply.readInt() != 0;
          if (reply.readInt() != 0) {
            e.readFromParcel(reply);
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
