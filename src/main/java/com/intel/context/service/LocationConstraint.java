package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Defines a location constraint used when querying items
 * for an identifier with LOCATION schema. <br>
 * Constraints enable clients to specify that only items matching
 * the constraints should be given.
 */
public class LocationConstraint implements Parcelable {

	/**
	 * Creates an empty location constraint.
	 */
	public LocationConstraint() {
	}

	/**
	 * This enum defines the type of location constraint.
	 */
	public enum ConstraintType {
		/** location of the device*/
		CURRENT_LOCATION,
		/** defined by nw and se */
		RECTANGULAR,         
		/** defined by nw and radius */
		RADIUS,             
	};

	/**
	 * Creates a Location Constraint instance.
	 * 
	 * @param type type of the location constraint.
	 * @param nw top left coordinate of the location constraint.
	 * Used for RADIUS or Rectangular constraint.
	 * @param se bottom-right coordinate of the location constraint.
	 * Used for Rectangular constraint.
	 * @param radius radius of the location constraint in case
	 * of radius constraint.
	 */
	public LocationConstraint(ConstraintType type, LocationCoordinate nw, LocationCoordinate se, double radius) {
		this.type = type;
		this.nw = nw;
		this.se = se;
		this.radius = radius;
	}

    @Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order is type, nw, se, radius and must match readFromParcel; the enum goes through
	 * writeValue as a Serializable.
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		// Write all data as Parcelable.
		p.writeValue(type);
        // Both corners go through writeValue, so a corner the constraint type leaves unset travels
        // as null.
        p.writeValue(nw);
        p.writeValue(se);
        // Radius is always written, even for types that do not use it, to keep the layout fixed.
        p.writeDouble(radius);
	}

	// Make LocationConstraint accessible as Java Parcelable.
	private LocationConstraint(Parcel p) {
		readFromParcel(p);
	}

	private void readFromParcel(Parcel p) {
		// Read all data as Parcelable.
		type = (ConstraintType)p.readValue(ConstraintType.class.getClassLoader());
        nw = (LocationCoordinate)p.readValue(LocationCoordinate.class.getClassLoader());
        se = (LocationCoordinate)p.readValue(LocationCoordinate.class.getClassLoader());
        radius = p.readDouble();
	}

	public static final Parcelable.Creator<LocationConstraint> CREATOR = new Parcelable.Creator<LocationConstraint>() {
		/**
		 * Create java LocationConstraint from Parcelable.
		 */
		public final LocationConstraint createFromParcel(Parcel p) {
			return new LocationConstraint(p);
		}

		/**
		 * Create java LocationConstraint array from Parcelable.
		 */
		public final LocationConstraint[] newArray(int size) {
			return new LocationConstraint[size];
		}
	};

	public ConstraintType type;
    /**top left coordinate of the location constraint*/
	public LocationCoordinate nw;
	/**bottom-right coordinate of the location constraint*/
	public LocationCoordinate se;
	public double radius;

    /**
     * Equal only when type, both corners and radius all match.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (!(other instanceof LocationConstraint)) {
            return false;
        }
        LocationConstraint l = (LocationConstraint)other;
        // Radius uses ==, so NaN never equals itself while 0.0 and -0.0 compare equal.
        return this.type == l.type && (this.nw == null ? l.nw == null : this.nw.equals(l.nw)) &&
                (this.se == null ? l.se == null : this.se.equals(l.se)) && this.radius == l.radius;
    }

    /**
     * Matches equals: 0.0 is added to the radius, so -0.0 hashes like 0.0.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {type, nw, se, radius + 0.0});
    }
}
