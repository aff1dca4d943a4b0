package com.intel.context.item.cloud;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.cloud.weather.WeatherUnit;

import java.util.NoSuchElementException;

/**
 **********************************************************************************************************************************************************************
 * Cloud Context class describing a Weather.
 * 
 * Variables:
 * 	condition 	
 * 	tag
 * 	precipIntensity
 * 	temperature
 * 	windSpeed
 * 	windBearing
 *  cloudCover 
 *  humidity
 *  pressure
 *  visibility
 *  
 * - Weather extends Cloud Item so its context type is "urn:x-intel:context:type:environment:weather:current"
 * 
 * @see CloudItem		Base class
 *
 */
public final class Weather extends CloudItem {
	
	/**
	 * No constructor is declared, so a new Weather starts with every field null until its setters
	 * run.
	 */
	@SerializedName("condition")
	private String mCondition = null;
	
	@SerializedName("tag")
	private String mTag = null;
	
	@SerializedName("precipIntensity")
	private WeatherUnit mPrecipIntensity = null;
	
	@SerializedName("temperature")
	private WeatherUnit mTemperature = null;
	
	@SerializedName("windSpeed")
	private WeatherUnit mWindSpeed = null;
	
	@SerializedName("windBearing")
	private Double mWindBearing = null;
	
	@SerializedName("cloudCover")
	private Double mCloudCover = null;
	
	@SerializedName("humidity")
	private Double mHumidity = null;
	
	@SerializedName("pressure")
	private Double mPressure = null;
	
	@SerializedName("visibility")
	private WeatherUnit mVisibility = null;
	
	/**
	 * Get the condition of this weather instance 
	 * @return condition as a String 
	 */
	public final String getCondition() {
		return mCondition;
	}
	
	/**
	 * Get the tag of this weather instance 
	 * @return tag as a String e.g. Sunny
	 */
	public final String getTag() {
		return mTag;
	}
	
	/**
	 * Get the windBearing for this weather instance
	 * @return windBearing as a double
	 * @throws NoSuchElementException if windBearing field is not available
	 */
	public final double getWindBearing() {
		// The Double-backed getters throw when unset, while the String and WeatherUnit getters
		// return null. Callers must handle both cases.
		if (mWindBearing == null) {
			throw new NoSuchElementException("windBearing is not available.");
		}
		
		return mWindBearing;
	}
	
	/**
	 * Get the cloudCover for this weather instance
	 * @return cloudCover as a double
	 * @throws NoSuchElementException if cloudCover field is not available
	 */
	public final double getCloudCover() {
		if (mCloudCover == null) {
			throw new NoSuchElementException("cloudCover is not available.");
		}
		
		return mCloudCover;
	}
	
	/**
	 * Get the humidity for this weather instance
	 * @return humidity as a double
	 * @throws NoSuchElementException if humidity field is not available
	 */
	public final double getHumidity() {
		if (mHumidity == null) {
			throw new NoSuchElementException("humidity is not available.");
		}
		
		return mHumidity;
	}
	
	/**
	 * Get the pressure for this weather instance
	 * @return pressure as a double
	 * @throws NoSuchElementException if pressure field is not available
	 */
	public final double getPressure() {
		if (mPressure == null) {
			throw new NoSuchElementException("pressure is not available.");
		}
		
		return mPressure;
	}
	
	/**
	 * Get the precipIntensity for this weather instance
	 * @return precipIntensity as a WeatherUnit, or null if not available
	 */
	public final WeatherUnit getPrecipIntensity() {
		return mPrecipIntensity;
	}
	
	/**
	 * Get the temperature for this weather instance
	 * @return temperature as a WeatherUnit, or null if not available
	 */
	public final WeatherUnit getTemperature() {
		return mTemperature;
	}
	
	/**
	 * Get the windSpeed for this weather instance
	 * @return windSpeed as a WeatherUnit, or null if not available
	 */
	public final WeatherUnit getWindSpeed() {
		return mWindSpeed;
	}
	
	/**
	 * Get the visibility for this weather instance
	 * @return visibility as a WeatherUnit, or null if not available
	 */
	public final WeatherUnit getVisibility() {
		return mVisibility;
	}
	
	/**
	 * @param condition corresponding to this weather 
	 */
	public final void setCondition(String condition) {
		mCondition = condition; 
	}
	
	/**
	 * @param tag corresponding to this weather 
	 */
	public final void setTag(String tag) {
		mTag = tag; 
	}
	
	/**
	 * @param precipIntensity corresponding to this weather 
	 */
	public final void setPrecipIntensity(WeatherUnit precipIntensity) {
		// Passing null clears the value, and getPrecipIntensity then returns null.
		mPrecipIntensity = precipIntensity;
	}
	
	
	/**
	 * @param temperature corresponding to this weather 
	 */
	public final void setTemperature(WeatherUnit temperature) {
		mTemperature = temperature;
	}
	
	/**
	 * @param windSpeed of this weather.
	 */
	public final void setWindSpeedMetric(WeatherUnit windSpeed) {
		// Sets the value that getWindSpeed returns. Passing null clears it.
		mWindSpeed = windSpeed;
	}
	
	/**
	 * @param windBearing of this weather.
	 */
	public final void setWindBearing(double windBearing) {
		// Once set, a Double-backed field cannot be cleared again, because these setters take a
		// primitive double. Any double, NaN included, is stored.
		mWindBearing = windBearing;
	}

	/**
	 * @param cloudCover of this weather.
	 */
	public final void setCloudCover(double cloudCover) {
		mCloudCover = cloudCover;
	}
	
	/**
	 * @param humidity of this weather.
	 */
	public final void setHumidity(double humidity) {
		mHumidity = humidity;
	}
	
	/**
	 * @param pressure corresponding to this weather.
	 */
	public final void setPressure(double pressure) {
		mPressure = pressure;
	}

	/**
	 * @param visibility of this weather.
	 */
	public final void setVisibility(WeatherUnit visibility) {
		mVisibility = visibility;
	}
	
	@Override
	public final String getContextType() {
		// Fixed for the class, so every Weather reports this same context type.
		return "urn:x-intel:context:type:environment:weather:current";
	}
	
}
