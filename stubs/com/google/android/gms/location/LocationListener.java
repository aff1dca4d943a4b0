/*
 * Stand-in for Google Play services' location LocationListener (old location client API), which
 * no registry serves: receives the fixes the stand-in LocationClient hands on.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
