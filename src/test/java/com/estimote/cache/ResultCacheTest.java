/*
 * Tests that ResultCache keeps only the beacons its Region matches, orders them by signal
 * strength, and drops beacons too long unseen. Each test feeds refresh a map from beacon to the
 * time it was last seen, built by seen. It then reads the result through getSorted. The second
 * test also calls removeStale with a current time measured against ScanConfig.staleTimeout.
 */
package com.estimote.cache;

import static org.junit.Assert.assertEquals;

import com.melvilia.sdk.Beacon;
import com.melvilia.sdk.Region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ResultCacheTest {

    private static final String UUID = "b9407f30-f5f8-466e-aff9-25556b57fe6d";
    private static final String OTHER_UUID = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";

    /**
     * Every test beacon has minor 1 and measured power -59. Only the UUID, MAC, major and RSSI
     * vary between beacons.
     */
    private static Beacon beacon(String uuid, String mac, int major, int rssi) {
        return new Beacon(uuid, mac, major, 1, -59, rssi);
    }

    /**
     * Gives every beacon passed in the same last-seen time.
     */
    private static Map<Beacon, Long> seen(long time, Beacon... beacons) {
        Map<Beacon, Long> map = new HashMap<Beacon, Long>();
        for (Beacon beacon : beacons) {
            map.put(beacon, time);
        }
        return map;
    }

    @Test
    public void keepsOnlyTheRegionsBeaconsNearestFirst() {
        // The region's UUID is upper-case while the beacons' UUID is lower-case, yet matching
        // beacons are expected back, so the UUID comparison must ignore case. Major 7 excludes
        // otherMajor.
        ResultCache cache = new ResultCache(new Region("rid", UUID.toUpperCase(), 7, null), null);
        Beacon far = beacon(UUID, "00:00:00:00:00:01", 7, -80);
        Beacon near = beacon(UUID, "00:00:00:00:00:02", 7, -50);
        Beacon middle = beacon(UUID, "00:00:00:00:00:03", 7, -65);
        Beacon otherMajor = beacon(UUID, "00:00:00:00:00:04", 8, -40);
        Beacon otherUuid = beacon(OTHER_UUID, "00:00:00:00:00:05", 7, -40);

        cache.refresh(seen(1000, far, near, middle, otherMajor, otherUuid));

        // Nearest first means RSSI descending: -50, -65, -80. The two -40 beacons are stronger but
        // fall outside the region.
        assertEquals(Arrays.asList(near, middle, far), new ArrayList<Beacon>(cache.getSorted()));
    }

    @Test
    public void dropsBeaconsNotSeenForLongerThanTheStaleTimeout() {
        // A region with every field null matches all beacons.
        ResultCache cache = new ResultCache(new Region("rid", null, null, null), null);
        Beacon old = beacon(UUID, "00:00:00:00:00:01", 1, -50);
        Beacon recent = beacon(UUID, "00:00:00:00:00:02", 1, -60);
        cache.refresh(seen(1000, old));
        cache.refresh(seen(3000, recent));

        cache.removeStale(1000 + ScanConfig.staleTimeout);
        assertEquals(Arrays.asList(old, recent), new ArrayList<Beacon>(cache.getSorted()));

        cache.removeStale(1001 + ScanConfig.staleTimeout);
        assertEquals(Arrays.asList(recent), new ArrayList<Beacon>(cache.getSorted()));
    }
}
