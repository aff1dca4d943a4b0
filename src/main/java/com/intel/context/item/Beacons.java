package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.beacons.BeaconInfo;

import java.util.List;

/**
 * An instance of this class represents beacons item.
 * <p>
 * Beacons is created with a list of
 * {@link com.intel.context.item.beacons.BeaconInfo}. Beacons is a state item.
 * 
 * @see BeaconInfo
 */
public final class Beacons extends Item {

	@SerializedName("beacons")
	private List<BeaconInfo> mBeacons = null;

	/**
	 * Initializes a newly created Beacons object so that it represents the
	 * specified list of beacons.
	 * 
	 * @param beacons
	 *            the list of object {@link BeaconInfo} to set. The value is
	 *            stored as given, without a null check.
	 */
	public Beacons(List<BeaconInfo> beacons) {
		// Unlike setBeacons, null is stored as given here, so getBeacons can return null for an
		// item built with null.
		this.mBeacons = beacons;
	}

	/**
	 * @return the list of beacons used to create current Beacons object.
	 */
	public final List<BeaconInfo> getBeacons() {
		// Returns the held list itself; edits through it change this item.
		return mBeacons;
	}

	/**
	 * Set the list of beacon info for the Beacons object.
	 * 
	 * @param beacons
	 *            the list of object {@link BeaconInfo} to set. Using null value
	 *            returns exception {@link IllegalArgumentException}.
	 * 
	 * @exception IllegalArgumentException
	 *                Throws the exception if the argument 'beacons' is null.
	 */
	public final void setBeacons(List<BeaconInfo> beacons) {
		if (beacons == null) {
			throw new IllegalArgumentException("Beacons parameter 'beacons' can not be null");
		}
		// Stored by reference, not copied; once set here the field is never null.
		this.mBeacons = beacons;
	}

	/**
	 * @see ContextType#BEACONS
	 */
	@Override
	public final String getContextType() {
		return ContextType.BEACONS.getIdentifier();
	}
}
