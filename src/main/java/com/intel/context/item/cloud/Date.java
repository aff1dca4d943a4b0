package com.intel.context.item.cloud;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.cloud.date.TypeOfDay;

import java.util.NoSuchElementException;

/**
 **********************************************************************************************************************************************************************
 * Cloud Context class describing a Date.
 * 
 * Variables:
 * - Mandatory
 * 	day 		day for this particular date
 * 	season		season of the year
 * 	partOfWeek	time slot of the date
 *  typeOfDay	workday, holiday prevailing in the current location
 * 
 * @see TypeOfDay		composite type
 * @see CloudItem		Base class
 *
 */
public final class Date extends CloudItem {
	
	@SerializedName("day")
	private String mDay = null;
	
	@SerializedName("partOfWeek")
	private String mPartOfWeek = null;
	
	@SerializedName("season")
	private String mSeason = null;
	
	@SerializedName("typeOfDay")
	private TypeOfDay mTypeOfDay = null;
	
	/**
	 * Create a Date Cloud Item with given day, partOfWeek, season and typeOfDay
	 * @param day 			Day for given Date
	 * @param partOfWeek	Part of the week
	 * @param season		Season of the year e.g. Summer
	 * @param typeOfDay		Type of the day: holiday or workday
	 */
	public Date(String day, String partOfWeek, String season, TypeOfDay typeOfDay) {
		// Each setter rejects null, so a Date built here has all four fields. Day is checked
		// first, so a call with several nulls reports the day message.
		setDay(day);
		setPartOfWeek(partOfWeek);
		setSeason(season);
		setTypeOfDay(typeOfDay);
	}
	
	/**
	 * Get the day for this Date instance 
	 * @return day as a String
	 */
	public final String getDay() {
		return mDay;
	}
	
	
	/**
	 * Get the part of week of this Date instance
	 * @return part of week as a String
	 */
	public final String getPartOfWeek() {
		return mPartOfWeek;
	}
	
	/**
	 * Get the season for this Date instance 
	 * @return season as a String e.g. Autumn
	 */
	public final String getSeason() {
		return mSeason;
	}
	
	/**
	 * Check if current date is a holiday in the prevailing locale
	 * @return true if this Date is a holiday otherwise false e.g. workday.
	 * @throws NoSuchElementException if field typeOfDay is unavailable				
	 */
	public final boolean isHoliday() {
		// The constructor never leaves this null. Matching ignores case, so "Holiday" and
		// "HOLIDAY" both give true, while "workday" or any other value gives false.
		if (mTypeOfDay == null) {
			throw new NoSuchElementException("typeOfDay is unavailable");
		}
				 
		// ignore case if typeOfDay has a reverse case for holiday, just in case...
		return mTypeOfDay.getType().equalsIgnoreCase("holiday");
	}
	
	/**
	 * Get the day type of this Date instance
	 * @return Type of the Day
	 */
	public final TypeOfDay getTypeOfDay() {
		return mTypeOfDay;
	}
	
	/**
	 * @param day This Date object represents. 
	 * 			@note day can not be null
	 */
	public final void setDay(String day) {
		
		// Any non-null string is accepted. The value is not checked against a set of day names.
		if (day == null) {
			throw new IllegalArgumentException("day can't be null");
		}
		
		mDay = day;
	}
	
	/**
	 * @param timeSlot part of week of this Date
	 * 			@note timeSlot can not be null
	 */
	public final void setPartOfWeek(String timeSlot) {
		
		if (timeSlot == null) {
			throw new IllegalArgumentException("partOfWeek can't be null");
		}
		
		mPartOfWeek = timeSlot;
	}
	
	/**
	 * @param season corresponding to this Date
	 * 			@note season can not be null
	 */
	public final void setSeason(String season) {
		
		if (season == null) {
			throw new IllegalArgumentException("season can't be null");
		}
		
		mSeason = season;
	}
	
	/**
	 * @param typeOfDay corresponding to this Date in the prevailing holiday region
	 * 			@note typeOfDay can not be null
	 */
	public final void setTypeOfDay(TypeOfDay typeOfDay) {
		
		if (typeOfDay == null) {
			throw new IllegalArgumentException("typeOfDay can't be null");
		}
		
		mTypeOfDay = typeOfDay;
	}

	@Override
	public final String getContextType() {
		// Fixed for the class, so every Date reports this same context type.
		return "urn:x-intel:context:type:datetime:date";
	}
	
}
