package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Allows the core to publish context source's changes.
 *
 * Defines the same method as {@link ISourcePublisher}.
 */
public interface ISourcePublisherBinder extends IInterface {
  /**
   * Convenience interface descriptor abbreviation.
   */
  static final String DESC                = "com.intel.context.service.ISourcePublisherBinder";
  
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
  public static abstract class Stub extends Binder implements ISourcePublisherBinder {

    /**
     * Binder transaction code identifying {@link #PublishContextUpdate} method.
     */
    static final int PUBLISH_CONTEXT_UPDATE = IBinder.FIRST_CALL_TRANSACTION + 0;

    /**
     * Constructor.
     */
    public Stub() {
  
        // Registers under this interface's own DESC. ISourcePublisher shares the same code and
        // layout but not the descriptor, so requests are never accepted across the two interfaces.
        attachInterface(this, DESC);
    }

    /**
     * Converts binder proxy to an interface in the binder class.
     *
     * @param object
     *          binder proxy
     * @return converted binder proxy
     */
    public static ISourcePublisherBinder asInterface( IBinder object ) {
  
      if( null == object ) return null;
        
      // A local object is used directly; only a binder from another process or another interface
      // gets a Proxy.
      IInterface candidate = object.queryLocalInterface( DESC );
        
      if( candidate != null && ( candidate instanceof ISourcePublisherBinder ) ) {
        return (ISourcePublisherBinder)candidate;
      } 

      return new Proxy( object );
    }

    /** @hide */
    @Override
    public IBinder asBinder() {
      
      return this;
    }    

    /** @hide */
    @Override
    public boolean onTransact( int code, Parcel data, Parcel reply, int flags ) throws RemoteException {

      /* Invoke methods of a class implementing this interface.
       * [Explicit binder call].
       */

      switch( code ) {

        case PUBLISH_CONTEXT_UPDATE: {

          // Rejects requests whose interface token is not DESC, including ones built by an
          // ISourcePublisher proxy.
          data.enforceInterface( DESC );

          // parcelable data
    
          DataSetIdent datasetIdent = null;
          // Read order must match the proxy: dataset ident, then item, each behind an int flag
          // where 0 means null.
          if( data.readInt() != 0 ) {
            datasetIdent = DataSetIdent.CREATOR.createFromParcel( data );
          }
    
          Item item = null;
            
          if( data.readInt() != 0 ) {
            item = Item.CREATOR.createFromParcel(data);
          }
    
          // Either argument reaches the implementation as null when its flag was 0.
          PublishContextUpdate( datasetIdent, item );
    
          // Only the no-exception header is replied; the proxy reads nothing more.
          reply.writeNoException();
            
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
    static class Proxy implements ISourcePublisherBinder {
  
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
      
      /** @hide */
      @Override
      public void PublishContextUpdate( DataSetIdent dataSetIdent, Item item ) throws RemoteException {

        Parcel data  = Parcel.obtain();
        Parcel reply = Parcel.obtain();
    
        try {

          data.writeInterfaceToken( DESC );

          // Presence flags and their order must mirror the reads in onTransact.
          if( null != dataSetIdent ) {
            data.writeInt( 1 );
            dataSetIdent.writeToParcel( data, 0 );
          } else {
            data.writeInt( 0 );
          }
    
          if( null != item ) {
            data.writeInt( 1 );
            item.writeToParcel( data, 0 );
          } else {
            data.writeInt( 0 );
          }
    
          // Synchronous call that waits for the stub's reply.
          mRemote.transact( Stub.PUBLISH_CONTEXT_UPDATE, data, reply, 0 );
    
          // Rethrows an exception reported by the remote side.
          reply.readException();
    
        } finally {

          // Always recycles both parcels, even when transact throws.
          reply.recycle();
          data.recycle();
        }
      }
    
    } /* Proxy */
  }   /* Stub */
}
