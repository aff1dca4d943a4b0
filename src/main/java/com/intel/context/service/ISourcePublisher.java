package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Publishes context source's changes.
 */
public interface ISourcePublisher extends IInterface {
  /**
   * Convenience interface descriptor abbreviation.
   */
  static final String DESC                = "com.intel.context.service.ISourcePublisher";

  /**
   * Indicates change on given dataset of a source.
   *
   * Sends an updated item to the engine to be processed and forwarded
   * to subscriber.
   * 
   * @param datasetIdent
   *          details identifying given dataset
   * @param item
   *          created or updated context data
   */
  public void PublishContextUpdate(DataSetIdent datasetIdent, Item item)
      throws RemoteException;
  
  /**
   * Local-remote inter-process communication support class.
   *
   * @see Binder
   */
  public static abstract class Stub extends Binder implements ISourcePublisher {

    /**
     * Binder transaction code identifying {@link #PublishContextUpdate} method.
     */
    static final int PUBLISH_CONTEXT_UPDATE = IBinder.FIRST_CALL_TRANSACTION + 0;
  
    /**
     * Constructor.
     */
    public Stub() {
  
        // Registers under this interface's own DESC. ISourcePublisherBinder uses the same code and
        // layout but a different descriptor, so its proxies fail enforceInterface here.
        attachInterface(this, DESC);
    }

    /**
     * Converts binder proxy to an interface in the binder class.
     *
     * @param object
     *          binder proxy
     * @return converted binder proxy
     */
    public static ISourcePublisher asInterface(IBinder object) {
  
      if(object == null) {
        return null;
      }
        
      // A local object is returned directly, so same-process publishing skips parceling.
      IInterface candidate = object.queryLocalInterface(DESC);
        
      if(candidate != null && (candidate instanceof ISourcePublisher)) {
        return (ISourcePublisher)candidate;
      } 

      return new Proxy(object);
    }

    /** @hide */
    @Override
    public IBinder asBinder() {
      
      return this;
    }    

    /** @hide */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

      /* Invoke methods of a class implementing this interface.
       * [Explicit binder call].
       */

      switch (code) {

        case PUBLISH_CONTEXT_UPDATE: {

          // Rejects requests whose interface token is not DESC.
          data.enforceInterface(DESC);

          // parcelable data
    
          DataSetIdent datasetIdent = null;
          // Fields are read in the proxy's order, dataset ident then item, each behind an int flag
          // where 0 means null.
          if (data.readInt() != 0) {
            datasetIdent = DataSetIdent.CREATOR.createFromParcel(data);
          }
    
          Item item = null;
            
          if (data.readInt() != 0) {
            item = Item.CREATOR.createFromParcel(data);
          }
    
          // Either argument may be null when its flag was 0.
          PublishContextUpdate(datasetIdent, item);
    
          // The reply holds only the no-exception header, with no result value.
          reply.writeNoException();
            
          return true;
        }

        case INTERFACE_TRANSACTION: {
  
          // Descriptor query; answered without an interface token check.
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
    static class Proxy implements ISourcePublisher {
  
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
      @Override
      public void PublishContextUpdate(DataSetIdent dataSetIdent, Item item) throws RemoteException {

        Parcel data  = Parcel.obtain();
        Parcel reply = Parcel.obtain();
    
        try {

          data.writeInterfaceToken(DESC);

          // The flags and their order must mirror the reads in onTransact.
          if (null != dataSetIdent) {
            data.writeInt(1);
            dataSetIdent.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
    
          if (null != item) {
            data.writeInt(1);
            item.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
    
          // Synchronous call: it blocks until the stub has finished publishing.
          mRemote.transact(Stub.PUBLISH_CONTEXT_UPDATE, data, reply, 0);
    
          // Rethrows an exception reported by the remote side.
          reply.readException();
    
        } finally {

          // Always recycles both parcels, including when transact throws.
          reply.recycle();
          data.recycle();
        }
      }
    
    } /* Proxy */
  }   /* Stub */
}
