// Stand-in for the beacon library's ranging service side of ResultCache, written from ResultCache's
// package-private members and the com.b.a.b_2 stand-in's ranging: one ranged region's ResultCache.
package com.estimote.cache;

import android.os.SystemClock;

import com.melvilia.sdk.Beacon;
import com.melvilia.sdk.Region;

import java.util.Collection;
import java.util.Collections;

public class RegionResults {

    private final ResultCache cache;

    public RegionResults(Region region) {
        cache = new ResultCache(region, null);
    }

    /** Records the beacon as heard now; one outside the region is ignored. */
    public void heard(Beacon beacon) {
        cache.refresh(Collections.singletonMap(beacon, SystemClock.elapsedRealtime()));
    }

    /** At a scan's end: drops the beacons gone stale and returns the others, nearest first. */
    public Collection<Beacon> scanEnded() {
        cache.removeStale(SystemClock.elapsedRealtime());
        return cache.getSorted();
    }
}
