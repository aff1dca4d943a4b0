// Stand-in for the beacon library's scan settings (com.estimote.cache.ScanConfig), written from
// ResultCache's use: how long a beacon not heard again stays in a region's results.
package com.estimote.cache;

class ScanConfig {

    /** Milliseconds after its last sighting when a beacon counts as gone. */
    static long staleTimeout = 5000;
}
