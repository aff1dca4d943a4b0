/*
 * Tracks when each beacon inside one region was last seen. refresh takes beacon-to-timestamp maps
 * and keeps only beacons in the region. removeStale drops entries older than
 * ScanConfig.staleTimeout, and getSorted returns the beacons nearest first by
 * BeaconUtils.distance. The ConcurrentHashMap iterators do not throw
 * ConcurrentModificationException when writes overlap.
 */
package com.estimote.cache;

import android.os.Messenger;

import com.melvilia.sdk.Beacon;
import com.melvilia.sdk.BeaconUtils;
import com.melvilia.sdk.Region;
import com.melvilia.sdk.log.SdkLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ResultCache {
  private static final Comparator<Beacon> distanceComparator = new Comparator<Beacon>() {
    @Override
    public final int compare(Beacon beacon, Beacon otherBeacon) {
      final double beaconDistance = BeaconUtils.distance(beacon);
      final double otherBeaconDistance = BeaconUtils.distance(otherBeacon);
      return Double.compare(beaconDistance, otherBeaconDistance);
    }
  };
  final Region region;
  final Messenger messenger;
  private final ConcurrentHashMap<Beacon, Long> lastSeen;

  ResultCache(Region region, Messenger messenger) {
    this.region = region;
    this.messenger = messenger;
    lastSeen = new ConcurrentHashMap<>();
  }

  /**
   * Copies the keys into a new list, so callers can sort or change it without touching the cache.
   */
  public final Collection<Beacon> getSorted() {
    ArrayList<Beacon> sortedBeacons = new ArrayList<>(lastSeen.keySet());
    Collections.sort(sortedBeacons, distanceComparator);
    return sortedBeacons;
  }

  public final void refresh(Map<Beacon, Long> beacons) {
    for (Map.Entry<Beacon, Long> entry : beacons.entrySet()) {
      // Only beacons belonging to this region are tracked.
      if (BeaconUtils.isInRegion(entry.getKey(), region)) {
        // A plain put on an existing key keeps the old key object. Removing first stores the
        // latest Beacon instance for later distance sorting.
        lastSeen.remove(entry.getKey());
        lastSeen.put(entry.getKey(), entry.getValue());
      }
    }
  }

  public final void removeStale(long time) {
    Iterator<Map.Entry<Beacon, Long>> it = lastSeen.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<Beacon, Long> entry = it.next();
      // Example: at time 10000, an entry seen at 4000 has aged 6000 and is removed only if that
      // exceeds staleTimeout. An age equal to the timeout is kept.
      if (time - entry.getValue() > ScanConfig.staleTimeout) {
        SdkLog.verbose("Not seen lately: " + entry.getKey());
        it.remove();
      }
    }
  }
}
