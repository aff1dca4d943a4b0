// Stand-in for the sensor hub's system service interface, version 2 ("awareservice2" and the app
// service com.intel.aware.awareappservice; binder, AIDL style). This machine runs no such service, so
// the v2 loopers take the native path. Only the members the project calls; Stub.asInterface hands
// out a local implementation.
package com.intel.aware.awareservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface IAwareService2 extends IInterface {

    long openSession(IBinder token, String name) throws RemoteException;

    int setProperty(long sessionId, int key, String value) throws RemoteException;

    int startStreaming(long sessionId, int rate, int mode, int shareContent) throws RemoteException;

    ParcelFileDescriptor getFd(long sessionId) throws RemoteException;

    void stopStreaming(long sessionId) throws RemoteException;

    void closeSession(long sessionId) throws RemoteException;

    /**
     * The hub's firmware version; "ISH..." names the integrated sensor hub.
     */
    String getVersion() throws RemoteException;

    abstract class Stub extends Binder implements IAwareService2 {
        private static final String DESCRIPTOR = "com.intel.aware.awareservice.IAwareService2";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local implementation behind the binder, or null when there is none.
         */
        public static IAwareService2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return (local instanceof IAwareService2) ? (IAwareService2) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
