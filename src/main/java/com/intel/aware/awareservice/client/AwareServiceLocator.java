/*
 * Locates the aware service binders and reads a device id for the client. The static getters fetch
 * named system services through android.os.ServiceManager by reflection and wrap the binders with
 * their AIDL stubs, and the fd helpers pass descriptors to a new native wrapper on each call. Only
 * getDeviceId uses the context given to the constructor.
 */
package com.intel.aware.awareservice.client;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import com.intel.common.SecureSettings;

import java.lang.reflect.Method;
import java.util.Map;

public class AwareServiceLocator {

    private final Context context;

    private SecureSettings deviceIdReader;

    public AwareServiceLocator(Context context) {
        this.context = context;
        deviceIdReader = new SecureSettings();
    }

    /**
     * Reads android_id through SecureSettings and throws unless the value is non-null, at least 15
     * characters long and different from one fixed rejected value.
     */
    public String getDeviceId() throws Exception {
        String deviceId = deviceIdReader.getString(context.getContentResolver(), "android_id");

        if (deviceId != null && deviceId.length() >= 15) {

            if (deviceId.equals("9774d56d682e549c")) {
                throw new Exception("Device is not supported");
            }

            return deviceId;
        } else {
            throw new Exception("Device is not supported");
        }
    }

    public static com.intel.aware.awareservice.IAwareService getAwareService() {
        try {
            Class<?> sm = Class.forName("android.os.ServiceManager");
            Method method = sm.getMethod("getService", new Class[]{String.class});
            IBinder binder = (IBinder) method.invoke(null, new Object[]{"awareservice"});
            if (null == binder) return null;
            return com.intel.aware.awareservice.IAwareService.Stub.asInterface(binder);
        } catch (Throwable ex) {
            Log.e("AwareServiceClient", "Failure get aware service");
            return null;
        }
    }

    /**
     * Same lookup as getAwareService, but for the service named awareservice2 and its
     * IAwareService2 stub; it returns null when the service is absent or on any Throwable.
     */
    public static com.intel.aware.awareservice.IAwareService2 getAwareService2() {
        try {
            Class<?> sm = Class.forName("android.os.ServiceManager");
            Method method = sm.getMethod("getService", new Class[]{String.class});
            IBinder binder = (IBinder) method.invoke(null, new Object[]{"awareservice2"});
            if (null == binder) return null;
            return com.intel.aware.awareservice.IAwareService2.Stub.asInterface(binder);
        } catch (Throwable ex) {
            Log.e("AwareServiceClient", "Failure get aware service 2");
            return null;
        }
    }

    public static int mapFdValues(int fd, String columnName, Map valueMap)
    {
       return new AwareServiceClientJni().mapFromFd(fd, columnName, valueMap);
    }

    /**
     * Returns the JSON string that a new AwareServiceClient2Jni's mapFdJson produces for the given
     * column.
     */
    public static String mapFdJson2(int fd, String columnName)
    {
       return new AwareServiceClient2Jni().mapFdJson(fd, columnName);
    }

}
