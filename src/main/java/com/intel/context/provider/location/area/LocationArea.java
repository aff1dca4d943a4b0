package com.intel.context.provider.location.area;

import android.location.Location;

import com.intel.context.item.LocationCurrent;

/**
 * This class represents an area in which the user has recently been.
 * <p/>
 * Defaults:
 * - Radius: accuracy of the first location fix or 100m (whichever is larger)
 * - Start time: the first fix's time
 * - last update time: the first fix's time
 * - hit count is 1
 * - activity tag is 'tentative route'
 * <p/>
 * For each hit received thereafter:
 * - the hit count is increased.
 * - if the location fix is within the area's radius and its accuracy is smaller than the radius,
 * the center is moved towards the new fix, weighted by the fix's accuracy.
 * - if the scaled distance to the origin is smaller than the radius, the radius shrinks to it
 * (never below the fix's accuracy or 50m).
 */
public final class LocationArea {

    /** Database id of the area, -1 until the area has been persisted. */
    private long areaId = -1L;

    /** Tentative route | route | place */
    private String activity;

    /** A Location represent the center of the area. */
    private Location center;

    /** The first Location in this area. */
    private Location origin;

    /** Area's radius. */
    private double radius;

    /** Start time. */
    private long startTime;

    /** Last update time. */
    private long lastUpdateTime;

    /** How many hits the area has had. */
    private long hitCount;

    /**
     * Creates a new Location Area from some location data.
     *
     * @param loc The first location to create an area from
     */
    public LocationArea(final Location loc) {
        // Copies, so later changes to the caller's Location do not move the area. reshape moves
        // only the center, so origin stays at the first fix.
        origin = new Location(loc);
        this.center = new Location(loc);
        activity = "tentative route";
        // The radius is the larger of the accuracy and 100 m. An accuracy of 30 gives 100, and 250
        // gives 250.
        if (loc.getAccuracy() < 100.0) {
            this.radius = 100.0;
        } else {
            this.radius = loc.getAccuracy();
        }
        this.startTime = loc.getTime();
        this.lastUpdateTime = loc.getTime();
        this.hitCount = 1;
    }

    /**
     * Gets the area id.
     *
     * @return area id from database
     */
    public long getAreaId() {
        return areaId;
    }

    /**
     * Sets the area id.
     *
     * @param id area id from database
     */
    public void setAreaId(final long id) {
        areaId = id;
    }

    /**
     * Returns the activity tag for the area.
     *
     * @return the activity for the area
     */
    public String getActivity() {
        return activity;
    }

    /**
     * Sets the activity tag for the area.
     *
     * @param categoryId the activity for the area
     */
    public void setActivity(final String categoryId) {
        activity = categoryId;
    }

    /**
     * Returns the center of the area.
     *
     * @return a copy of the Location object describing the center of the area
     */
    public Location getCenter() {
        // A copy, so callers cannot move the area's center.
        return new Location(center);
    }

    /**
     * Returns the origin of the area when it was first created.
     *
     * @return a copy of the Location object describing where this first area was created.
     */
    public Location getOrigin() {
        // A copy, so the origin stays fixed.
        return new Location(origin);
    }

    /**
     * Returns the area's radius.
     *
     * @return area's radius
     */
    public double getRadius() {
        return radius;
    }

    /**
     * Sets the area's radius.
     *
     * @param newRadius area's radius
     */
    public void setRadius(final double newRadius) {
        radius = newRadius;
    }

    /**
     * Gets the operation start time, measured from the UNIX epoch in milliseconds
     *
     * @return operation start time
     */
    public long getStartTime() {
        return startTime;

    }

    /**
     * Set the startTime
     *
     * @param time startTime
     */
    public void setStartTime(final long time) {
        startTime = time;
    }

    /**
     * Gets the last update time, measured from the UNIX epoch in milliseconds
     *
     * @return last update time
     */
    public long getLastUpdateTime() {
        return lastUpdateTime;

    }

    /**
     * Set the lastUpdateTime
     *
     * @param time lastUpdateTime
     */
    public void setLastUpdateTime(final long time) {
        lastUpdateTime = time;
    }

    /**
     * Gets the number of hits this area has had.
     *
     * @return the number of hits
     */
    public long getHitCount() {
        return hitCount;
    }

    /**
     * Sets the number of hits this area has had.
     *
     * @param hits the number of hits
     */
    public void setHitCount(final long hits) {
        hitCount = hits;
    }


    /**
     * This function will recenter the area based on a loc as a hit.
     *
     * @param loc new location
     */
    public void reshape(final Location loc) {
        // Counted even when the fix is then ignored.
        ++hitCount;
        // Only fixes within radius of the origin, not the center, and more accurate than the
        // radius reshape the area.
        if (loc.distanceTo(origin) > radius || loc.getAccuracy() >= radius) {
            // this location provides no reason to reshape
            return;
        }

        // do a weighted average of the new location.  The weight is
        // 1 / (2 * sqrt(accuracy)), so more accurate fixes weigh more.

        final double locationWeight = 1 / (2 * Math.sqrt(loc.getAccuracy() == 0 ? 1
                : loc.getAccuracy()));

        // Example weights: an accuracy of 25 gives 1/(2*5) = 0.1, so the center moves 10% toward
        // the fix. An accuracy of 0 is treated as 1, giving 0.5.
        double lat =
                locationWeight * loc.getLatitude() + (1 - locationWeight) * center.getLatitude();
        double lon = locationWeight * loc.getLongitude()
                + (1 - locationWeight) * center.getLongitude();

        // The distance from the origin is scaled by 1.25, so a fix 60 m away counts as 75.
        double distance = loc.distanceTo(origin) * 1.25; // total, guess, is a
        // composite.

        // update radius
        if (distance < radius) {
            // shrink it based on the accuracy and distance
            radius = (distance > loc.getAccuracy()) ? distance : loc.getAccuracy();

            // Example with radius 100: a fix 60 m away with accuracy 20 shrinks the radius to 75.
            // A fix 20 m away with accuracy 10 would give 25, raised to the 50 m floor. The radius
            // never grows here.
            if (radius < 50.0) {
                radius = 50.0;
            }
        }

        // update center
        center.setLatitude(lat);
        center.setLongitude(lon);
        // The center takes the latest fix's speed and time. lastUpdateTime is left for callers to
        // set.
        center.setSpeed(loc.getSpeed());
        center.setTime(loc.getTime());
    }

    /**
     * Return the LocationCurrent object of an event for an input of the eventType.
     *
     * @param eventType type of the event: moving. staying
     * @return an LocationCurrent instance of this area
     */
    public LocationCurrent toCurrent(final String eventType) {
        // The event's accuracy is the area radius, and its timestamp is lastUpdateTime rather than
        // the center's time.
        final LocationCurrent current = new LocationCurrent();
        current.setActivity(eventType);
        current.setLocation(new Location(this.center));
        current.setAccuracy(this.radius);
        current.setTimestamp(lastUpdateTime);

        return current;

    }
}
