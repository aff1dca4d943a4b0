package com.intel.context.item.calendar;

import com.google.gson.annotations.SerializedName;

/**
 **********************************************************************************************************************************************************************
 * Cloud Context class describing a Calendar Event.
 * 
 * Variables:
 * - Mandatory
 * 	startDate 		START date 
 * 	endDate			END date
 * 
 * - Optional
 * 	duration
 * 	title
 * 	description
 * 	location
 * 	timezone
 *
 */
public final class CalendarEvent {
	
	@SerializedName("startDate")
	private String mStartDate;
	
	@SerializedName("endDate")
	private String mEndDate;
	
	/**
	 * Optional fields start null, and their getters return null instead of throwing
	 * NoSuchElementException as some other item getters do.
	 */
	@SerializedName("duration")
	private String mDuration = null;
	
	@SerializedName("title")
	private String mTitle = null;
	
	@SerializedName("description")
	private String mDescription = null;
	
	@SerializedName("location")
	private String mLocation = null;
	
	@SerializedName("timeZone")
	private String mTimeZone = null;

	/**
	 * Create a Calendar Event with given start and end date
	 * 
	 * @param startDate DateTime in String representing start of Event
	 * @param endDate DateTime in String representing end of Event
	 */
	public CalendarEvent(String startDate, String endDate) {
		// Start is set first, so a call with both dates null reports the StartDate message.
		setStartDate(startDate);
		setEndDate(endDate);
	}
	
	/**
	 * Set the startDate of this Event
	 * @param startDate DateTime in String 
	 */
	public final void setStartDate(String startDate) {
		
		// Only null is rejected. An empty string or any format passes, and no ordering against
		// endDate is checked.
		if (startDate == null) {
			throw new IllegalArgumentException("StartDate can not be null");
		}
		
		mStartDate = startDate;
	}
	
	/**
	 * Set the endDate of this Event
	 * @param endDate DateTime in String 
	 */
	public final void setEndDate(String endDate) {
		
		if (endDate == null) {
			throw new IllegalArgumentException("EndDate can not be null");
		}
		
		mEndDate = endDate;
	}
	
	/**
	 * Get the startDate of this Event
	 */
	public final String getStartDate() {
		return mStartDate;
	}
	
	/**
	 * Get the endDate of this Event
	 */
	public final String getEndDate() {
		return mEndDate;
	}

	/**
	 * Get the duration of this Event, or null if not available
	 */
	public final String getDuration() {
		return mDuration; 
	}
	
	/**
	 * Get the title of this Event, or null if not available
	 */
	public final String getTitle() {
		return mTitle; 
	}
	
	/**
	 * Set the duration of this Event
	 */
	public final void setDuration(String duration) {
		mDuration = duration;
	}
	
	/**
	 * Set the title of this Event
	 */
	public final void setTitle(String title) {
		mTitle = title;
	}
	
	/**
	 * Get the description of this Event, or null if not available
	 */
	public final String getDescription() {
		return mDescription; 
	}
	
	/**
	 * Set the description of this Event
	 */
	public final void setDescription(String description) {
		mDescription = description;
	}
	
	/**
	 * Get the location of this Event, or null if not available
	 */
	public final String getLocation() {
		return mLocation; 
	}
	
	/**
	 * Set the location of this Event
	 */
	public final void setLocation(String location) {
		mLocation = location;
	}
	
	/**
	 * Get the timeZone of this Event, or null if not available
	 */
	public final String getTimezone() {
		return mTimeZone; 
	}
	
	/**
	 * Set the timezone of this Event
	 */
	public final void setTimezone(String timezone) {
		// Passing null clears a previously set time zone.
		mTimeZone = timezone;
	}
	
}
