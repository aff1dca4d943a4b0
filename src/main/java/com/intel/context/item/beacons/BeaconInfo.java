package com.intel.context.item.beacons;

import com.google.gson.annotations.SerializedName;

/**
 * Container class for Beacons detected related details
 */
public final class BeaconInfo {

	@SerializedName("MAC_Address")
	private String mMACAddress;
	
	@SerializedName("UUID")
	private String mUUID;
	
	@SerializedName("RSSI")
	private Integer mRSSILevel;
	
	@SerializedName("status")
	private BeaconStatus mStatus;
	
	@SerializedName("distance")
	private Double mDistance;

	
	/**
	 * Only status is checked for null. macAddress and uuid may be null and are stored as given.
	 */
	public BeaconInfo(String macAddress, String uuid, int rssiLevel, BeaconStatus status, double distance) {
		setMACAddress(macAddress);
		setUUID(uuid);
		setRSSILevel(rssiLevel);
		setStatus(status);
		setDistance(distance);
	}
	
	/**
	 * Set mac address of the beacon
	 */
	public final void setMACAddress(String macAddress) {
		mMACAddress = macAddress;
	}
	
	/**
	 * Set UUID of the beacon
	 */
	public final void setUUID(String id) {
		mUUID = id;
	}
	
	/**
	 * Set RSSI level of the beacon
	 */
	public final void setRSSILevel(int level) {
		mRSSILevel = level;
	}
	
	/**
	 * Set status of the beacon
	 */
	public final void setStatus(BeaconStatus status) {
		// Status is the one value the constructor refuses as null.
		if (status == null) {
			throw new IllegalArgumentException("Status can not be null");
		}
		mStatus = status;
	}
	
	/**
	 * Set distance of the beacon
	 */
	public final void setDistance(double distance) {
		// Any double, NaN included, is stored unchanged.
		mDistance = distance;
	}
	
	/**
	 * Get mac address of the beacon
	 */
	public final String getMACAddress() {
		return mMACAddress;
	}
	
	/**
	 * Get UUID of the beacon
	 */
	public final String getUUID() {
		return mUUID;
	}
	
	/**
	 * Get RSSI level of the beacon
	 */
	public final int getRSSILevel() {
		// The constructor always sets the RSSI, so unboxing here has a value for constructed
		// objects.
		return mRSSILevel;
	}
	
	/**
	 * Get status of the beacon
	 */
	public final BeaconStatus getStatus() {
		return mStatus;
	}
	
	/**
	 * Get distance of the beacon
	 */
	public final double getDistance() {
		return mDistance;
	}
	
	
}
