// Stand-in for the sensor hub's legacy system service interface ("awareservice", binder, AIDL style).
// This machine runs no such service: ServiceManager has no "awareservice", so the loopers take the
// native path. Only the members the project calls; Stub.asInterface hands out a local implementation.
package com.intel.aware.awareservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface IAwareService extends IInterface {

    long openSession(IBinder token, int type) throws RemoteException;

    int setProperty(long sessionId, int key, String value) throws RemoteException;

    int startStreaming(long sessionId, int rate, int mode, int shareContent) throws RemoteException;

    ParcelFileDescriptor getFd(long sessionId) throws RemoteException;

    void stopStreaming(long sessionId) throws RemoteException;

    void closeSession(long sessionId) throws RemoteException;

    abstract class Stub extends Binder implements IAwareService {
        private static final String DESCRIPTOR = "com.intel.aware.awareservice.IAwareService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local implementation behind the binder, or null when there is none.
         */
        public static IAwareService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return (local instanceof IAwareService) ? (IAwareService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
