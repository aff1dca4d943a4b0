package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.battery.BatteryStatus;

import java.util.NoSuchElementException;

/**
 * An instance of this class represents a battery item.
 * <p>
 * Battery objects can be created with four strict parameters like level,
 * batteryPresent, BatteryStatus and plugged. Optional parameters like
 * remainingBatteryLife, temperature and timeOnBattery can be added with
 * associated setter. The level is a value that represents the current
 * battery level. BatteryPresent is a true or false flag that indicates if the
 * battery is present or not. BatteryStatus is an enum value that indicates the
 * status of the battery. Plugged is a true or false flag that indicates if the
 * device is plugged to a power source
 * <p>
 * Battery is a state item.
 * 
 * @see BatteryStatus
 */
public final class Battery extends Item {

	/**
	 * Fields are boxed so the optional ones can stay null until set; the constructor always fills
	 * level, presence, status and plugged, so their getters unbox without a null check.
	 */
	@SerializedName("level")
	private Integer mLevel;

	@SerializedName("batteryPresent")
	private Boolean mBatteryPresent;

	@SerializedName("status")
	private BatteryStatus mStatus;

	@SerializedName("plugged")
	private Boolean mPlugged;

	/**
	 * Optional: temperature, timeOnBattery and remainingBatteryLife stay null until their setters
	 * run, and their getters throw NoSuchElementException meanwhile.
	 */
	@SerializedName("temperature")
	private Integer mTemperature;

	@SerializedName("timeOnBattery")
	private Long mTimeOnBattery;

	@SerializedName("remainingBatteryLife")
	private Long mRemainingBatteryLife;

	/**
	 * Initializes a newly created battery object with battery level, battery
	 * presence flag, battery status and plugged flag. Optional parameters like
	 * temperature, timeOnBattery and remainingBatteryLife can be added later
	 * with associated setter.
	 * 
	 * @param level
	 *            Current battery level
	 * @param isBatteryPresent
	 *            Whether a battery is present
	 * @param status
	 *            Status of the battery. Must not be null.
	 * @param isPlugged
	 *            whether the device is plugged to a power source
	 * 
	 * @exception IllegalArgumentException
	 *                Throws the exception if the argument 'status' is not set.
	 */
	public Battery(int level, boolean isBatteryPresent, BatteryStatus status, boolean isPlugged) {
		setLevel(level);
		setBatteryPresent(isBatteryPresent);
		// Status is the only constructor argument that can fail; a null status throws here after
		// level and presence were already assigned, but the object is then never returned.
		setStatus(status);
		setPlugged(isPlugged);
	}

	/**
	 * Set the level of the battery.
	 * 
	 * @param level
	 *            battery level.
	 */
	public final void setLevel(int level) {
		// No range check: any int is stored as the level.
		this.mLevel = level;
	}

	/**
	 * Set the battery presence flag.
	 * 
	 * @param isPresent
	 *            battery presence.
	 */
	public final void setBatteryPresent(boolean isPresent) {
		this.mBatteryPresent = isPresent;
	}

	/**
	 * Set the status of the battery.
	 * 
	 * @param status
	 *            battery status of type {@link BatteryStatus}.
	 * 
	 * @exception IllegalArgumentException
	 *                Throws the exception if the argument 'status' is not set.
	 */
	public final void setStatus(BatteryStatus status) {
		// Null is rejected here and in the constructor, so getStatus never returns null.
		if (status == null)
			throw new IllegalArgumentException("Status can not be null");
		this.mStatus = status;
	}

	/**
	 * Set the device plugged flag.
	 * 
	 * @param isPlugged
	 *            device is plugged to a power source.
	 */
	public final void setPlugged(boolean isPlugged) {
		this.mPlugged = isPlugged;
	}

	/**
	 * Set the temperature of the battery.
	 * 
	 * @param temperature
	 *            battery temperature.
	 */
	public final void setTemperature(int temperature) {
		// The optional setters take primitives, so a field once set can never be cleared back to
		// unavailable.
		this.mTemperature = temperature;
	}

	/**
	 * Set the estimated time on battery.
	 * 
	 * @param timeOnBattery
	 *            battery time on battery.
	 */
	public final void setTimeOnBattery(long timeOnBattery) {
		this.mTimeOnBattery = timeOnBattery;
	}

	/**
	 * Set the estimated remaining battery life.
	 * 
	 * @param remainingLife
	 *            remaining life of battery.
	 */
	public final void setRemainingBatteryLife(long remainingLife) {
		this.mRemainingBatteryLife = remainingLife;
	}

	/**
	 * @return the battery level.
	 */
	public final int getLevel() {
		return this.mLevel;
	}

	/**
	 * @return the battery temperature.
	 * 
	 * @exception NoSuchElementException
	 *                Throws the exception if the battery temperature is not
	 *                available.
	 */
	public final int getTemperature() {
		// Null means never set; throwing instead of returning a default keeps 0 distinguishable
		// from unknown.
		if (mTemperature == null)
			throw new NoSuchElementException("Temperature Unavailable");
		return this.mTemperature.intValue();
	}

	/**
	 * @return the battery time on battery.
	 * 
	 * @exception NoSuchElementException
	 *                Throws the exception if the battery time on battery is not
	 *                available.
	 */
	public final long getTimeOnBattery() {
		if (mTimeOnBattery == null)
			throw new NoSuchElementException("TimeOnBattery Unavailable");
		return this.mTimeOnBattery.longValue();
	}

	/**
	 * @see #setBatteryPresent(boolean)
	 */
	public final boolean getBatteryPresent() {
		return this.mBatteryPresent;
	}

	/**
	 * @return the remaining battery life.
	 * 
	 * @exception NoSuchElementException
	 *                Throws the exception if the battery life is not available.
	 */
	public final long getRemainingBatteryLife() {
		if (mRemainingBatteryLife == null)
			throw new NoSuchElementException("RemainingBatteryLife Unavailable");
		return this.mRemainingBatteryLife.longValue();
	}

	/**
	 * @return the battery status of type {@link BatteryStatus}.
	 */
	public final BatteryStatus getStatus() {
		return this.mStatus;
	}

	/**
	 * @see #setPlugged(boolean)
	 */
	public final boolean getPlugged() {
		return this.mPlugged;
	}

	/**
	 * @see ContextType#BATTERY
	 */
	@Override
	public final String getContextType() {
		return ContextType.BATTERY.getIdentifier();
	}
}
