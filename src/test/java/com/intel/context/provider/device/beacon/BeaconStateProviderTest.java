/*
 * Checks that the beacon provider turns low-energy scan results into Beacons reports sorted
 * nearest first, and that it refuses to start while Bluetooth is off. Each test builds its Sensing
 * through sensing(), which registers the shared probe for BEACONS before sensing is enabled, so
 * the first report is not missed. Scan results are fed straight into the callback the provider
 * registered on the shadowed adapter. The main looper is advanced by hand, so each scan ends and
 * reports at a known simulated time. advertisement() builds the records that those callbacks
 * carry.
 */
package com.intel.context.provider.device.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Looper;

import com.intel.context.Sensing;
import com.intel.context.SensingTestBase;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.Beacons;
import com.intel.context.item.ContextType;
import com.intel.context.item.beacons.BeaconInfo;
import com.intel.context.item.beacons.BeaconStatus;

import java.time.Duration;

import org.junit.Test;

public class BeaconStateProviderTest extends SensingTestBase {

    /**
     * Written into every advertisement and expected back upper-cased in the reports;
     * advertisement() drops the dashes and parses the remaining 32 hex digits as 16 bytes.
     */
    private static final String UUID = "b9407f30-f5f8-466e-aff9-25556b57fe6d";
    /**
     * Collects what the BEACONS listener receives; JUnit makes a new test instance per test, so
     * each test starts with an empty probe.
     */
    private final Received probe = new Received();

    /** An iBeacon advertisement: flags, then Apple manufacturer data with UUID, major, minor, power. */
    private static byte[] advertisement(int major, int minor, int measuredPower) {
        // 62 bytes, and every byte after 29 stays zero: 9 header bytes, the UUID at 9-24, major at
        // 25-26, minor at 27-28 and measured power at 29.
        byte[] record = new byte[62];
        byte[] head = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        String hex = UUID.replace("-", "");
        for (int i = 0; i < 16; i++) {
            record[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // Major and minor are stored high byte first, so major 1 becomes 0x00 then 0x01.
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        // The cast keeps the low 8 bits, so -59 is stored as a signed byte that reads back as -59.
        record[29] = (byte) measuredPower;
        return record;
    }

    /**
     * The listener is added before the caller enables sensing, so every report from the first scan
     * onward reaches the probe.
     */
    private Sensing sensing() throws Exception {
        Sensing sensing = newSensing(null);
        start(sensing);
        sensing.addContextTypeListener(ContextType.BEACONS, probe);
        return sensing;
    }

    @Test
    public void beaconsHeardByTheRadioReachTheListenerNearestFirstUntilStale() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Bundle cycle = new Bundle();
        // A scan of 1000 ms every 3000 ms; the simulated times in the test's later comments follow
        // from these two values.
        cycle.putInt("MONITOR_INTERVAL", 3000);
        cycle.putInt("SCAN_INTERVAL", 1000);
        sensing().enableSensing(ContextType.BEACONS, cycle);
        // Runs the work queued on the main looper while sensing was enabled, before the test reads
        // the scan callback that the provider registered.
        shadowOf(Looper.getMainLooper()).idle();

        BluetoothAdapter.LeScanCallback radio = shadowOf(adapter).getSingleLeScanCallback();
        // The asserted distances grow tenfold for each 20 dB the RSSI falls below the measured
        // power of -59: -39 gives 0.1 m, -59 gives 1 m, -79 gives 10 m and, later, -99 gives 100
        // m.
        radio.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:01"), -59, advertisement(1, 1, -59));
        radio.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:02"), -79, advertisement(1, 2, -59));
        radio.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:03"), -39, advertisement(1, 3, -59));
        // Carries only the flags and no beacon data, so it is left out of the report: three
        // beacons are expected, not four.
        radio.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:04"), -50, new byte[] {0x02, 0x01, 0x06});
        // Reaches the end of the first 1000 ms scan, so its report is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        Beacons beacons = (Beacons) probe.await(1);
        assertEquals(3, beacons.getBeacons().size());
        // Nearest first: -39 dBm at 0.1 m comes first, then -59 at 1 m, then -79 at 10 m, and
        // these are asserted as IMMEDIATE, NEAR and FAR.
        assertEquals(0.1, beacons.getBeacons().get(0).getDistance(), 1e-9);
        assertEquals(BeaconStatus.IMMEDIATE, beacons.getBeacons().get(0).getStatus());
        BeaconInfo oneMetre = beacons.getBeacons().get(1);
        assertEquals("00:11:22:33:44:01", oneMetre.getMACAddress());
        assertEquals(UUID.toUpperCase(), oneMetre.getUUID());
        assertEquals(-59, oneMetre.getRSSILevel());
        assertEquals(1.0, oneMetre.getDistance(), 1e-9);
        assertEquals(BeaconStatus.NEAR, oneMetre.getStatus());
        assertEquals(10.0, beacons.getBeacons().get(2).getDistance(), 1e-9);
        assertEquals(BeaconStatus.FAR, beacons.getBeacons().get(2).getStatus());

        // The next scan (3000-4000 ms) hears only the 1 m beacon, now farther off; the others, heard 4000 ms
        // ago, stay. By the end of the scan after (7000 ms) they have not been heard for longer than the stale
        // timeout (5000 ms) and are gone; the one heard again stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The same device and advertisement as before, but heard at -99, so its distance becomes
        // 100 m.
        radio.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:01"), -99, advertisement(1, 1, -59));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        beacons = (Beacons) probe.await(2);
        assertEquals(3, beacons.getBeacons().size());
        // The re-heard beacon is now the farthest of the three, so it moves to the last index.
        assertEquals("00:11:22:33:44:01", beacons.getBeacons().get(2).getMACAddress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        beacons = (Beacons) probe.await(3);
        // Only the beacon heard at 3000 ms is left; the two heard at 0 ms have been silent for
        // 7000 ms.
        assertEquals(1, beacons.getBeacons().size());
        assertEquals(-99, beacons.getBeacons().get(0).getRSSILevel());
        assertEquals(100.0, beacons.getBeacons().get(0).getDistance(), 1e-9);
    }

    @Test
    public void bluetoothSwitchedOffRefusesTheProvider() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Sensing sensing = sensing();
        try {
            // Options are null here; with the adapter disabled, enabling must throw before any
            // options are used.
            sensing.enableSensing(ContextType.BEACONS, null);
            fail("enabled without Bluetooth");
        } catch (ContextProviderException e) {
            // Matches a fragment of the provider's own message, so changing that text breaks this
            // check.
            assertTrue(e.getMessage(), e.getMessage().contains("Bluetooth reciever should be enabled."));
        }
        // No scan callback was registered, which shows the refusal happens before scanning starts.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }
}
