/*
 * Base class for context loopers, plus a static registry that maps public context names to
 * factories. init fills the registry once, loads the native library, takes the factory's native
 * client and starts binding the app service, whose connection callbacks set and clear appService.
 * Each instance goes through start and stop, guarded by the started flag, which call the
 * subclass's onStart and onStop with the shared DataPoller. Subclasses call createNode, which
 * picks a backend from the processing-unit mode: the per-start option, then paramMode, then
 * defaultMode. The backends are tried in order: app service, factory client, legacy locator
 * service, then native.
 */
package com.intel.aware.csp.datalooper.v2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.intel.aware.awareservice.IAwareService2;
import com.intel.aware.awareservice.client.AwareServiceLocator;
import com.intel.aware.csp.datalooper.IDataLooper;

import java.util.HashMap;
import java.util.Map;

public abstract class DataLooper implements IDataLooper {
    /* =============== Create Functions =============== */
    //==============================================================================================
    static class CommonCreater implements ICreater {
        /**
         * The single-name form stores an id of -1.
         */
        public CommonCreater(String name) {
            mName = name;
            mId = -1;
        }
        public CommonCreater(String name, int id) {
            mName = name;
            mId = id;
        }
        @Override
        public DataLooper create() {
            // Every CommonCreater builds a ContextDataLooper from its stored name and id.
            return new ContextDataLooper(mName, mId);
        }
        private String mName;
        private int mId;
    }

    /**
     * Stays empty until init succeeds, so create returns null for every name before then.
     */
    static private final Map<String, ICreater> creators = new HashMap<String, ICreater>();

    static public DataLooper create(String name) {
        // Returns null for a null or unregistered name rather than throwing.
        if (name != null && creators.containsKey(name)) {
            return creators.get(name).create();
        }
        return null;
    }

    /* =============== Internal Interfaces =============== */
    //==============================================================================================
    interface ICreater {
        DataLooper create();
    }

    /* =============== Fields =============== */
    //==============================================================================================
    private static boolean inited = false;
    /**
     * Used by createNode only when neither procMode nor paramMode is set; init resets it to 0,
     * which means try the services then native.
     */
    private static int defaultMode = 0;
    /**
     * Set once in init from the factory client; getAwareService returns it only while appService
     * is null.
     */
    private static IAwareService2 nativeService = null;
    /**
     * Written only by the service connection callbacks, so it stays null until the asynchronous
     * bind completes.
     */
    private static IAwareService2 appService = null;

    private final Object binder = new Binder();
    private final Gson gson = new Gson();
    private boolean started = false;
    private Context context;
    private Callback callback;
    private String options;
    private Integer paramMode = null;
    /**
     * Set from the options at each start and cleared at stop, so it never carries over between
     * runs.
     */
    private Integer procMode = null;
    private DataPoller sensor;
    private Object tag;

    /* =============== APIs =============== */
    //==============================================================================================
    static public IAwareService2 getAwareService() {
        // The app service wins whenever it is connected; null comes back only when neither service
        // is present.
        if (appService != null) {
            return appService;
        }
        if (nativeService != null) {
            return nativeService;
        }
        return null;
    }

    public static synchronized boolean init(Context context, int mode, int flags) {
        // The reset happens before the inited check, so even a repeat call sets defaultMode back
        // to 0.
        defaultMode = 0;
        // Repeat calls return true without rebinding or refilling the registry.
        if (inited) {
            Log.i("DataLooper", "already inited");
            return true;
        }
        boolean b = NativeLoader.init(context, 0);
        // Returns before inited is set, so a later call can try the load again.
        if (!b) {
            Log.e("DataLooper", "lib loading failed");
            return false;
        }
        nativeService = DataLooperFactory.getInstance().getClient();
        {
            Intent intent = new Intent("com.intel.aware.awareappservice.AwareAppService");
            intent.setPackage("com.intel.aware.awareappservice");
            try {
                // A failed bind is only logged; init still succeeds and nodes use the other
                // backends.
                b = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                if (!b) {
                    Log.w("DataLooper", "app service binding failed");
                }
            } catch (Exception e) {
                Log.e("DataLooper", "app service binding failed: " + e.getMessage());
            }
        }

        // Each entry maps a public context name to the name and id that its ContextDataLooper
        // gets.
        creators.put("Activity", new CommonCreater("PHYAC", 14));
        creators.put("AudioClassification", new CommonCreater("LPE_P", 7));
        creators.put("DevicePosition", new CommonCreater("DVPOS", 31));
        creators.put("DirectionalShaking", new CommonCreater("DSHAK", 45));
        creators.put("EarTouch", new CommonCreater("GSETH", 42));
        creators.put("EarTouchAccel", new CommonCreater("GETHA", 50));
        creators.put("Flick", new CommonCreater("GSFLK", 16));
        creators.put("Glyph", new CommonCreater("GSPX", 41));
        creators.put("InstantActivity", new CommonCreater("ISACT", 44));
        creators.put("Lift", new CommonCreater("LIFT", 39));
        creators.put("PanZoom", new CommonCreater("PZOOM", 29));
        // This entry and UserDefinedGesture build dedicated looper classes instead of a
        // ContextDataLooper.
        creators.put("PanZoomTilt", new ICreater() {
            @Override
            public DataLooper create() {
                return new GyroDataLooper();
            }
        });
        creators.put("PedestrianDeadReckoning", new CommonCreater("PDR", 43));
        creators.put("PickUp", new CommonCreater("PKUP", 48));
        creators.put("Shaking", new CommonCreater("SHAKI", 26));
        creators.put("Snap", new CommonCreater("GSNAP", 47));
        creators.put("StepCounter", new CommonCreater("SCOUN", 32));
        creators.put("StepDetector", new CommonCreater("SDET", 33));
        creators.put("Tapping", new CommonCreater("STAP", 28));
        creators.put("TerminalContext", new CommonCreater("TERMC", 6));
        creators.put("Tilt", new CommonCreater("TILT", 49));
        creators.put("UserDefinedGesture", new ICreater() {
            @Override
            public DataLooper create() {
                return new DtwGestureDataLooper();
            }
        });
        creators.put("SignificantMotion", new CommonCreater("SIGMT", 0));
        creators.put("Altitude", new CommonCreater("ALTTD", 0));
        creators.put("HeatIndex", new CommonCreater("HEAT", 0));
        creators.put("EnergyExpenditure", new CommonCreater("EE", 0));

        inited = true;
        return true;
    }

    private final static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // Nodes created before this callback runs were built on other backends; later ones
            // prefer this service.
            appService = IAwareService2.Stub.asInterface(binder);
            Log.i("DataLooper", "AwareAppService2 connected");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            appService = null;
            Log.w("DataLooper", "AwareAppService2 disconnected");
            // appService is cleared first, so nothing created after this point picks the lost
            // service.
            DataPoller.getInstance().pruneNodes();
        }
    };

    protected final Gson getGson() {
        return gson;
    }

    protected final Context getContext() {
        return context;
    }

    protected final Callback getCallback() {
        return callback;
    }

    /**
     * procUnits 0 tries the AwareServices first and falls back to AwareNative,
     * 1 uses only the AwareServices, 2 only AwareNative.
     */
    static private DataNode createNodeForMode(String contextName, int mode, NodeCallback handler, int procUnits) {
        DataNode node = null;
        if (procUnits == 0 || procUnits == 1) {
            // The factory client is fetched on every call instead of being read from the
            // nativeService field.
            final IAwareService2 service = DataLooperFactory.getInstance().getClient();

            if (appService != null) {
                Log.i("DataLooper", String.format("create DataNodeAwareService2(app) for %s", contextName));
                node = DataLooperFactory.getInstance().createNode(contextName, mode, handler, appService);
            }
            else if (service != null) {
                Log.i("DataLooper", String.format("create DataNodeAwareService2 for %s", contextName));
                node = DataLooperFactory.getInstance().createNode(contextName, mode, handler, service);
            }
            else if (AwareServiceLocator.getAwareService() != null) {
                Log.i("DataLooper", String.format("create DataNodeAwareService for %s", contextName));
                node = new AwareServiceDataNode(contextName, mode, handler);
            }
            else {
                Log.i("DataLooper", "none of AwareServices are available");
                node = null;
            }

            // An unusable service node is dropped so that mode 0 can still fall back to native
            // below.
            if (node != null && !node.isAvailable()) {
                Log.i("DataLooper", String.format("node unavailable %s", contextName));
                node = null;
            }
        }

        // Example: mode 0 with no reachable service gives a native node; mode 1 in that case
        // returns null; mode 2 skips the services entirely. Any other mode value returns null.
        if (node == null && (procUnits == 0 || procUnits == 2)) {
            Log.i("DataLooper", String.format("create DataNodeAwareNative for %s", contextName));
            node = DataLooperFactory.getInstance().createNode(contextName, mode, handler);
            if (!node.isAvailable()) {
                Log.i("DataLooper", String.format("AwareNative node unavailable %s", contextName));
                node = null;
            }
        }

        return node;
    }

    protected final DataNode createNode(String contextName, int mode, NodeCallback handler) {
        // The first non-null mode wins: the per-start option, then paramMode, then defaultMode.
        if (procMode != null) {
            return createNodeForMode(contextName, mode, handler, procMode);
        }
        if (paramMode != null) {
            return createNodeForMode(contextName, mode, handler, paramMode);
        }
        return createNodeForMode(contextName, mode, handler, defaultMode);
    }

    /**
     * Gson target for the options string; procUnit is the only field read.
     */
    static class ProcUnitOption {
        public String procUnit;

        private ProcUnitOption() {}
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    private Integer parseHostMode(String options) {
        try {
            // {"procUnit":"host"} gives 2, native only. Any other value or a missing field gives
            // null. Invalid JSON is caught and also gives null, as does a null options string,
            // because fromJson then returns null and the field access throws inside the try.
            ProcUnitOption option = gson.fromJson(options, ProcUnitOption.class);
            if (option.procUnit != null && option.procUnit.equals("host")) {
                return 2;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public synchronized void start(Context context, Callback callack, String options) throws Exception {
        // A second start while running is ignored, and its new context, callback and options are
        // discarded.
        if (started) {
            return;
        }
        // Set before onStart runs and cleared again if it fails, so a failed start can be retried.
        started = true;

        this.context = context;
        this.callback = callack;
        this.options = options;
        this.procMode = parseHostMode(this.options);

        try {
            this.sensor = DataPoller.getInstance();
            this.onStart(this.sensor, this.options);
        } catch (Exception e) {
            started = false;
            // The subclass failure stays attached as the cause.
            throw new Exception("Sensor not available", e);
        }
    }

    @Override
    public synchronized void stop() {
        if (!started) {
            return;
        }
        // Cleared before onStop runs, so the looper counts as stopped even if onStop throws; that
        // exception is only printed.
        started = false;

        procMode = null;

        try {
            this.onStop(this.sensor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void onStop(DataPoller sensor);
    protected abstract void onStart(DataPoller sensor, String options) throws Exception;
    /**
     * Lets NodeCallback pass the owning looper to the Callback methods.
     */
    protected final DataLooper getSelf() {
        return this;
    }
}
