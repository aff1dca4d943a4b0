package com.intel.context.item.cloud;

import com.google.gson.annotations.SerializedName;

import java.util.NoSuchElementException;

/**
 **********************************************************************************************************************************************************************
 * Cloud Context class describing a specific Time zone related information.
 * 
 * Variables:
 * - Mandatory
 * 	offset 				timezone offset as a String
 *  zoneOffset			zone offset
 * 
 * - Optional
 * 	zoneDst				in case there is daylight-saving time configured in the timezone
 * 	zoneTotalOffset		zone total offset
 * 
 * @see CloudItem		Base class
 *
 */
public final class TimeZone extends CloudItem {
	
	@SerializedName("offset")
	private  String mOffset;
	
	@SerializedName("zoneOffset")
	private Integer mZoneOffset;
	
	@SerializedName("zoneDst")
	private Integer mZoneDst;
	
	@SerializedName("zoneTotalOffset")
	private Integer mZoneTotalOffset;
	
	/**
	 * Only the two mandatory fields are set here. zoneDst and zoneTotalOffset stay null until
	 * their setters run.
	 */
	public TimeZone(String offset, int zoneOffset) {
		// offset is kept as a String and zoneOffset as an int. Nothing here checks that the two
		// agree.
		setOffset(offset);
		setZoneOffset(zoneOffset);
	}
	
	/**
	 * Get the offset of this time zone
	 * @return offset as a String
	 */
	public final String getOffset() {
		return mOffset;
	}
	
	/**
	 * Get the zone offset of this time zone
	 * @return zoneOffset as an int
	 * @throws NoSuchElementException if zoneOffset field is not available
	 */
	public final int getZoneOffset() {
		// The constructor always sets this, so it throws only if the field was left null by other
		// means.
		if (mZoneOffset == null) {
			throw new NoSuchElementException("zoneOffset is not available.");
		}
		return mZoneOffset;
	}
	
	/**
	 * Get the zoneDst of this TimeZone object.
	 * @return zoneDst as an int 
	 * @throws NoSuchElementException if zoneDst is unavailable
	 */
	public final int getZoneDst() {
		// Throws for any instance on which setZoneDst was never called.
		if (mZoneDst == null) {
			throw new NoSuchElementException("zoneDst is not available.");
		}
		return mZoneDst;
	}
	
	/**
	 * Get the zoneTotalOffset field of this TimeZone object.
	 * @return zoneTotalOffset as an int 
	 * @throws NoSuchElementException if zoneTotalOffset is unavailable
	 */
	public final int getZoneTotalOffset() {
		// Throws for any instance on which setZoneTotalOffset was never called. No value is
		// computed from the other offsets.
		if (mZoneTotalOffset == null) {
			throw new NoSuchElementException("zoneTotalOffset is not available.");
		}
		return mZoneTotalOffset;
	}
	
	/**
	 * Set the zoneDst of this time zone
	 * @param zoneDst
	 */
	public final void setZoneDst(int zoneDst) {
		mZoneDst = zoneDst;
	}
	
	/**
	 * Set the zoneTotalOffset of this time zone
	 * @param zoneTotalOffset
	 */
	public final void setZoneTotalOffset(int zoneTotalOffset) {
		mZoneTotalOffset = zoneTotalOffset;
	}
	
	/**
	 * @param offset corresponding to this time zone
	 * 			@note offset can not be null
	 */
	public final void setOffset(String offset) {
		if (offset == null) {
			throw new IllegalArgumentException("offset can't be null");
		}
		mOffset = offset;
	}
	
	/**
	 * @param zoneOffset corresponding to this time zone.
	 */
	public final void setZoneOffset(int zoneOffset) {
		mZoneOffset = zoneOffset;
	}

	@Override
	public final String getContextType() {
		return "urn:x-intel:context:type:datetime:timezone";
	}
	
}
