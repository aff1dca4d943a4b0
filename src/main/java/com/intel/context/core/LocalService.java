/*
 * Runs the context framework as an Android service that is both started and bound, inside the
 * app's own process. Callers go through the static startService. It initializes DataLooper, then
 * either hands back the already bound service through the callback or starts and binds a new one.
 * stopService unbinds and stops it. onCreate publishes the instance in a static field, builds the
 * provider registry, copies native libraries out of the packaged assets on the first creation in
 * the process, and enables the device-information provider. The synchronized provider methods
 * delegate to the registry, which exists only between onCreate and onDestroy.
 */
package com.intel.context.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.intel.aware.csp.datalooper.v2.DataLooper;
import com.intel.context.action.ExecutorRegistry;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.provider.ContextProviderManager;
import com.intel.context.provider.cxx.cdf.NativeLayerAccess;
import com.intel.context.statemanager.StateApi;
import com.intel.util.RulesEngineProvider;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The static fields below are shared by every caller in the process; instance and appContext are
 * how code without the binder reaches the service.
 */
public class LocalService extends Service implements ILocalService {
    /**
    * The log tag
    */
    private static final String logTag = LocalService.class.getName();

    /**
    * The binder for the service
    */
    private final IBinder binder = new LocalBinder();

    /**
     * Application Context
     */
	private static Context appContext;
	
    /**
     * Local Service Instance
     */
	private static ILocalService instance;
	/**
	 * Connection from the last startService call, or null when none is held; stopService checks
	 * it, and startService reuses it only while it reports being bound.
	 */
	private static ServiceConnector connection;

    /**
     * Provider registry
     */
    private ContextProviderManager providerRegistry;

    //Context stateManager
    private StateApi stateManager = null;
    
    /**
     * For the first service launch ensures that native libraries are going to be loaded
     */
    private static boolean loadNativeLibraries = true;

	/**
	 * Starts this Service and binds the caller to it.
	 */
	public synchronized static boolean startService (Context context , ServiceCallback callback) {
		// appContext is overwritten on every call, even when DataLooper.init fails just below.
		appContext = context;
		
		// If DataLooper cannot be initialized, nothing is started or bound and the callback is
		// never invoked.
		if(!DataLooper.init(context.getApplicationContext(), 0, 0)){
			Log.e(logTag, "Local Service failed");
			return false;
		}

		// When already bound, the callback receives the existing service at once and no second
		// bind happens.
		if (connection != null && connection.isBound()) {
			callback.onSuccess(connection.getService());
			return true;
		}

		connection = new ServiceConnector(callback);
		Intent intent = new Intent(context, LocalService.class);
		// Starting the service before binding it means it stays running after the binding is
		// released, until stopService is called.
		context.startService(intent);
		
		// The returned value only says whether the bind request was accepted; the service reaches
		// the caller later, asynchronously, through the connection.
		return context.bindService(intent, connection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Tears down the connection to the service.
	 */
	public synchronized static void stopService (Context context) {
		// Unbinds before stopping, then clears the field so a later startService builds a new
		// connection; a second call with no connection does nothing.
		if (connection != null) {
			context.unbindService(connection);
			context.stopService(new Intent(context, LocalService.class));
			connection = null;
		}
	}


    /* (non-Javadoc)
     * @see com.intel.context.core.ILocalService#enableProvider(com.intel.context.item.ContextType, android.os.Bundle)
     */
	@Override
    public synchronized final void enableProvider(final ContextType type, final Bundle activationCode)
            throws ProviderEnableException, ContextProviderException {
        // Passes the application context rather than the service itself; providerRegistry is null
        // before onCreate and after onDestroy, so calls made then fail with a
        // NullPointerException.
        this.providerRegistry.enableProvider(this.getApplicationContext(), type, activationCode);
    }

    /* (non-Javadoc)
     * @see com.intel.context.core.ILocalService#disableProvider(com.intel.context.item.ContextType)
     */
	@Override
    public synchronized final void disableProvider(final ContextType type) {
        this.providerRegistry.stopProvider(type);
    }
    
    /* (non-Javadoc)
     * @see com.intel.context.core.ILocalService#disableProviders()
     */
	@Override
    public synchronized final void disableProviders() {
        this.providerRegistry.stopAllProviders();
    }

    /* (non-Javadoc)
     * @see com.intel.context.core.ILocalService#isProvidersRunning()
     */
	@Override
	public synchronized final boolean isProvidersRunning() {
        // Both running checks ask ContextProviderManager statically rather than this instance's
        // registry.
        return ContextProviderManager.areProvidersRunning();
    }

    /* (non-Javadoc)
     * @see com.intel.context.core.ILocalService#isProviderRunning(com.intel.context.item.ContextType)
     */
	@Override
    public synchronized final boolean isProviderRunning(final ContextType type) {
	    return ContextProviderManager.isTypeRunning(type);
    }
	
	 /* (non-Javadoc)
     * @see com.intel.context.core.ILocalService#getStateManager()
     */
	@Override
    public synchronized final StateApi getStateManager() {
	    return this.stateManager;
    }
	
    /**
     * @return Local Service Instance
     */
	public static ILocalService getInstance() {
		return instance;
	}
	
	/**
	 * @return Application Context
	 */
	public static Context getAppContext() {
		return appContext;
	}
	
	@Override
	public final IBinder onBind(Intent intent) {
		return this.binder;
	}
	
	@Override
	public final void onCreate() {
		super.onCreate();
		// Must be set first, because loadNativeLibrary below reads instance to find the class used
		// for the resource lookup.
		LocalService.instance = this;
		this.stateManager   = RulesEngineProvider.getStateApi();
		this.providerRegistry = new ContextProviderManager(getApplicationContext(), ExecutorRegistry.getInstance());
        if (LocalService.loadNativeLibraries){
        
            // Each name from getSubTypes must contain ".so"; the part before it, e.g. "libfoo"
            // from "libfoo.so", is used as the asset name. A name without ".so" makes indexOf
            // return -1, and substring then throws.
            java.util.List<String> libs = ContextProviderManager.getSubTypes(Build.CPU_ABI);
            for (String libName : libs){
                this.loadNativeLibrary(getApplicationContext() , libName.substring(0, libName.indexOf(".so")));
            }
            
            // The three extra libraries are copied only on x86; a link failure in
            // NativeLayerAccess.init is logged and onCreate carries on.
            if (Build.CPU_ABI.equals("x86")){
                this.loadNativeLibrary(getApplicationContext(),"libcu");
                this.loadNativeLibrary(getApplicationContext(),"libcfcommon");
                this.loadNativeLibrary(getApplicationContext(),"libnativewrapper");
                try {
                    NativeLayerAccess.init(getApplicationContext());
                } catch (UnsatisfiedLinkError e){
                    Log.e(logTag, "Unable to load native libraries: libcu libcfcommon libnativewrapper");
                }
            }
            // The flag is static, so later recreations of the service in the same process skip the
            // copying.
            LocalService.loadNativeLibraries = false;
        }
        try {
            // Enabled with no activation code; any failure is only logged and does not stop the
            // service from being created.
            enableProvider(ContextType.DEVICE_INFORMATION, null);
        } catch (Exception e) {
            Log.e(logTag, "Error enabling DEVICE_INFORMATION provider");
        }
	}

	@Override
	public final void onDestroy() {
		// Providers are stopped before the registry reference is dropped; instance is cleared so
		// getInstance returns null after destruction.
		this.providerRegistry.stopAllProviders();
		this.stateManager = null;
		this.providerRegistry = null;

		LocalService.instance = null;
		super.onDestroy();
	}
	
	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed while started.
		return START_STICKY;
	}
	
  private void loadNativeLibrary(Context context, String name){
       
        // The resource path is /assets/<CPU_ABI>/<name> on the class path; a missing resource is
        // logged and skipped.
        InputStream in = instance.getClass().getResourceAsStream("/assets/" + Build.CPU_ABI + "/" + name);
        if (in == null){
            Log.e(logTag, name + " not found");
            return;
        }
        try {
            //create output stream for write file in file directory
            OutputStream out = context.getApplicationContext().openFileOutput(name + ".so", Context.MODE_PRIVATE);
            
            // write file content to output stream
            try {
                // Writes to name plus ".so" in the app's private files directory, replacing any
                // file already there; the output is closed even if copying fails.
                copyStream(in, out);
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            Log.e(logTag, "library not found");
        } catch (IOException e) {
            Log.e(logTag, "IO error");
        } finally {
            try {
                // The input is closed whether or not the copy succeeded; all I/O errors here are
                // logged, never thrown.
                in.close();
            } catch (IOException e) {
                Log.e(logTag, "IO error");
            }
        }
        
    }
    
    private static void copyStream(InputStream in, OutputStream out) throws IOException {

        // Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read;
        // a 2500-byte file goes out as 1024, 1024 and 452.
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) != -1) {
        out.write(buf, 0, len);
        }

    }

    @Override
    public ContextProviderManager getProviderRegistry() {
            return this.providerRegistry;
    }

    /**
     * Binder handing out this service to clients in the same process.
     */
    public class LocalBinder extends android.os.Binder {
        public LocalService getService() {
            // Returns the outer service object itself, so whoever holds the binder calls it
            // directly; this works only within the same process.
            return LocalService.this;
        }
    }
    

}
