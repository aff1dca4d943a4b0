// Stand-in for the minified beacon library's manager (com.b.a.b_2), written from BeaconStateProvider's
// calls. It ranges iBeacons with the device's Bluetooth LE radio: every monitor interval it scans for
// the scan interval, then reports each ranged region's beacons not gone stale (ResultCache), nearest
// first, to the ranging listener.
package com.b.a;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.estimote.cache.RegionResults;
import com.melvilia.sdk.Beacon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class b_2 {

    public interface e {
        void onBeaconsDiscovered(c_2 region, List<a_2> beacons);
    }

    public interface f {
        void onServiceReady();
    }

    private final BluetoothAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<c_2, RegionResults> rangedRegions = new ConcurrentHashMap<c_2, RegionResults>();
    private e rangingListener;
    private int monitorMs = 30000;
    private int scanMs = 5000;
    private boolean scanning;

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            a_2 beacon = a_2.fromScanRecord(device.getAddress(), rssi, scanRecord);
            if (beacon != null) {
                for (RegionResults results : rangedRegions.values()) {
                    results.heard(beacon);
                }
            }
        }
    };

    private final Runnable startScan = new Runnable() {
        @Override
        public void run() {
            scanning = adapter.startLeScan(scanCallback);
            handler.postDelayed(endScan, scanMs);
        }
    };

    private final Runnable endScan = new Runnable() {
        @Override
        public void run() {
            stopScan();
            for (Map.Entry<c_2, RegionResults> region : rangedRegions.entrySet()) {
                List<a_2> inRegion = new ArrayList<a_2>();
                for (Beacon beacon : region.getValue().scanEnded()) {
                    inRegion.add((a_2) beacon);
                }
                if (rangingListener != null) {
                    rangingListener.onBeaconsDiscovered(region.getKey(), inRegion);
                }
            }
            if (!rangedRegions.isEmpty()) {
                handler.postDelayed(startScan, Math.max(0, monitorMs - scanMs));
            }
        }
    };

    public b_2(Context context) {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** Sets the listener for ranging results. */
    public void a(e listener) {
        rangingListener = listener;
    }

    /** True when the device has a Bluetooth radio. */
    public boolean a() {
        return adapter != null;
    }

    /** True when Bluetooth is switched on. */
    public boolean b() {
        return adapter != null && adapter.isEnabled();
    }

    /** Foreground scan cycle: a scan of scanMs every monitorMs. */
    public void a(int monitorMs, int scanMs) {
        this.monitorMs = monitorMs;
        this.scanMs = scanMs;
    }

    /** Background scan cycle; this stand-in has no background mode, so it sets the one cycle. */
    public void b(int monitorMs, int scanMs) {
        a(monitorMs, scanMs);
    }

    /** Connects to the ranging service; the radio is in process, so it is ready at once. */
    public void a(final f readyListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                readyListener.onServiceReady();
            }
        });
    }

    /** Starts ranging the region. */
    public void a(c_2 region) throws RemoteException {
        rangedRegions.put(region, new RegionResults(region));
        if (rangedRegions.size() == 1) {
            handler.post(startScan);
        }
    }

    /** Stops ranging the region. */
    public void b(c_2 region) throws RemoteException {
        rangedRegions.remove(region);
        if (rangedRegions.isEmpty()) {
            handler.removeCallbacks(startScan);
            handler.removeCallbacks(endScan);
            stopScan();
        }
    }

    /** Disconnects: ranging stops and no more results are reported. */
    public void d() {
        rangedRegions.clear();
        handler.removeCallbacksAndMessages(null);
        stopScan();
        rangingListener = null;
    }

    private void stopScan() {
        if (scanning) {
            adapter.stopLeScan(scanCallback);
            scanning = false;
        }
    }
}
