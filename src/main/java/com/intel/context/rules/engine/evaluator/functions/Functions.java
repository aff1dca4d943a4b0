/*
 * Wraps Android's Location.distanceTo so rules can measure the distance between two points, given
 * either as LocationCurrent items or as raw latitude/longitude pairs, and can report it in meters
 * or miles. It also offers power and root helpers and builds Location and LocationCurrent objects
 * from coordinates.
 */
package com.intel.context.rules.engine.evaluator.functions;

import android.location.Location;

import com.intel.context.item.LocationCurrent;

/**
 * Functions supported natively by the rules engine
 */
public class Functions
{
	static {
		Functions.class.getName();
	}

	public static final String UNIT_MILES   = "miles";
	public static final String UNIT_METERS  = "meters";

    /**
     * Factor for converting meters to miles: 1609.344 m * 0.000621371192 gives about 1.0 mile.
     */
    public static final double MILES = 0.000621371192;


    // Any unit other than meters is treated as miles
    public final double distanceTo(final LocationCurrent loc1, final LocationCurrent loc2, final String unit)
    {
        final float dist = loc1.getLocation().distanceTo(loc2.getLocation());
        // compareTo is an exact, case-sensitive match, so "Meters" yields miles; a null unit
        // throws NullPointerException.
        return ( unit.compareTo(UNIT_METERS) == 0 ) ? dist : ( dist * MILES);
    }

	/**
	 * Both Locations are temporary and exist only to reuse distanceTo; their provider names are
	 * just labels.
	 */
	public final double distanceTo(final Double lat0, final Double lon0, final Double lat1, final Double lon1, final String unit)
	{
		Location loc0 = new Location("l1");
		Location loc1 = new Location("l2");
		// The Double arguments are auto-unboxed, so a null coordinate throws NullPointerException.
		loc0.setLatitude(lat0);
		loc0.setLongitude(lon0);
		loc1.setLatitude(lat1);
		loc1.setLongitude(lon1);

		final float dist = loc0.distanceTo(loc1);
		return ( unit.compareTo(UNIT_METERS) == 0 ) ? dist : ( dist * MILES);
    }

    public final double pow(final Double base, final Double pow)
    {
        return Math.pow(base , pow);
    }

    public final double sqr(final Double ammount, final Double root)
    {
        // Raises to 1/root to take the root-th root: ammount 27 and root 3 give 27^(1/3) = 3.0.
        return Math.pow(ammount , 1/root);
    }

    public final Location toLocation(final Double lat , final Double lon)
    {
        final Location loc = new Location("location");
        loc.setLatitude(lat);
        loc.setLongitude(lon);

        return loc;
    }

    /**
     * Produces the LocationCurrent form that the first distanceTo overload accepts.
     */
    public final LocationCurrent locationCurrent(final Double lat , final Double lon)
    {
        final LocationCurrent result = new LocationCurrent();
        final Location location = new Location("location");
        location.setLatitude(lat);
        location.setLongitude(lon);
        result.setLocation(location);
        return result;
    }

}
