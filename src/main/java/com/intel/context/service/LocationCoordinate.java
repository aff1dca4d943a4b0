package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 *Represents a location coordinate: latitude, longitude and altitude.
 */
public class LocationCoordinate implements Parcelable {

	/**
	 * Creates an empty location.
	 */
	public LocationCoordinate() {
	}

	/**
	 * Creates an instance of LocationCoordinate.
	 * @param unknown A flag set to true if the location coordinate 
	 * is not filled in.
	 * @param latitude Latitude value of the location coordinate.
	 * @param longitude Longitude value of the location coordinate.
	 * @param altitude Altitude value of the location coordinate.
	 */
	public LocationCoordinate(boolean unknown, double latitude, double longitude, double altitude) {
		// The setters only assign; nothing checks that the values are in range.
		setUnknown(unknown);
		setLatitude(latitude);
		setLongitude(longitude);
		setAltitude(altitude);
	}
	
	/**
	 * Checks if coordinate values are unknown.
	 * @return unknown value of the location. 
	 */
	public boolean isUnknown() { return unknown; }
	/**
	 * Sets a flag to true if the location coordinate is not filled in.
	 * @param unknown unknown value of the location.
	 */
	public void setUnknown(boolean unknown) { this.unknown = unknown;}
	
	/**
	 * Gets the latitude coordinate for this location.
	 * @return latitude coordinate for this location.
	 */
	public double getLatitude() { return latitude; }
	/**
	 * Sets the latitude coordinate for this location.
	 * @param latitude latitude coordinate for this location.
	 */
	public void setLatitude(double latitude) { this.latitude = latitude; }
	
	/**
	 * Gets the longitude coordinate for this location.
	 * @return longitude coordinate for this location.
	 */
	public double getLongitude() { return longitude; }
	/**
	 * Sets the longitude coordinate for this location.
	 * @param longitude longitude coordinate for this location.
	 */
	public void setLongitude(double longitude) { this.longitude = longitude; }
	
	/**
	 * Gets the altitude coordinate for this location.
	 * @return altitude coordinate for this location.
	 */
	public double getAltitude() { return altitude; }
	/**
	 * Sets the altitude coordinate for this location.
	 * @param altitude altitude coordinate for this location.
	 */
	public void setAltitude(double altitude) { this.altitude = altitude; }

	@Override
	public int describeContents() {
		// This is not used.
		return 0;
	}

	/**
	 * unknown goes through writeValue as a boxed Boolean and the doubles are raw; readFromParcel
	 * must keep this order.
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		// Write all data as Parcelable.
		p.writeValue(new Boolean(unknown));
		p.writeDouble(latitude);
		p.writeDouble(longitude);
		p.writeDouble(altitude);
	}

	// Make LocationCoordinate accessible as Java Parcelable.
	private LocationCoordinate(Parcel p) {
		readFromParcel(p);
	}

	/**
	 * Reads in write order: the boxed flag first, then latitude, longitude and altitude.
	 */
	private void readFromParcel(Parcel p) {
		// Read all data as Parcelable.
		unknown = (Boolean)p.readValue(Boolean.class.getClassLoader());
		latitude = p.readDouble();
		longitude = p.readDouble();
		altitude = p.readDouble();
	}

	public static final Parcelable.Creator<LocationCoordinate> CREATOR = new Parcelable.Creator<LocationCoordinate>() {
		/**
		 * Create java LocationCoordinate from Parcelable.
		 */
		public final LocationCoordinate createFromParcel(Parcel p) {
			return new LocationCoordinate(p);
		}

		/**
		 * Create java LocationCoordinate array from Parcelable.
		 */
		public final LocationCoordinate[] newArray(int size) {
			return new LocationCoordinate[size];
		}
	};

	/**
	 * The no-arg constructor leaves unknown false and all three values 0.0, so an empty coordinate
	 * reads as known.
	 */
	public boolean unknown;
    public double latitude, longitude, altitude;

	/**
	 * Equality compares all three values even when unknown is true, so two unknown coordinates
	 * with different values are unequal.
	 */
	@Override
	public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
		if (!(other instanceof LocationCoordinate)) {
            return false;
        }

        LocationCoordinate c = (LocationCoordinate)other;
        // Doubles use ==: NaN never matches, and 0.0 matches -0.0.
        return this.isUnknown() == c.isUnknown() &&
                this.getLatitude() == c.getLatitude() &&
                this.getLongitude() == c.getLongitude() &&
                this.getAltitude() == c.getAltitude();
	}

	/**
	 * Matches equals: 0.0 is added to each value, so -0.0 hashes like 0.0.
	 */
	@Override
	public int hashCode() {
		return 31 * Arrays.hashCode(new double[] {latitude + 0.0, longitude + 0.0, altitude + 0.0})
				+ (unknown ? 1 : 0);
	}
}
