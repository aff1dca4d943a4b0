package com.intel.context.item.pedometer;

import com.google.gson.annotations.SerializedName;

import java.util.NoSuchElementException;

/**
 * This class represents <strong>Pedometer.stepsByPartOfDay</strong> item.<br>
 * Use this class to get steps by part of day information associated with item <strong>StepsByPartOfDay item</strong>.<br>
 * <p>
 * In case of listener {@link com.intel.context.sense.item.DataValue.DataValueListener} is used,<br>
 * this item could be obtained through {@link com.intel.context.sense.item.DataValue.DataValueListener#onDataValue(int, DataValue)} as {@link com.intel.context.sense.item.DataValue#getValue()},<br>
 * and data value information - information about the measurement - could be obtained as tag {@link com.intel.context.sense.item.DataValue#getTag()}.<br>
 * For example:
 * <pre>
 * {@code
 * public void onDataValue(int sensitivityId, DataValue dv){
 *   Object obj = dv.getValue();
 *   if(obj instanceOf StepsByPartOfDay){
 *     StepsByPartOfDay item = (StepsByPartOfDay)obj;
 *     ...
 *   }
 * }
 * }
 * </pre>
 * If measurement information is needed, the following lines demonstrate it:
 * <pre>
 * {@code
 * public void onDataValue(int sensitivityId, DataValue dv){
 *   long ts = dv.getDataValueInfo().getTimestamp();
 *   ...
 * }
 * }
 * </pre>
 * In case of future {@link com.intel.context.sense.item.DataValue.DataValueFuture} is used,<br>
 * requester item {@link com.intel.context.sense.item.Request} also is used to manage the call.<br>
 * This item could be obtained through {@link com.intel.context.sense.item.Request#getDataValue()} as {@link com.intel.context.sense.item.DataValue#getValue()},<br>
 * and data value information - information about the measurement - could be obtained as tag {@link com.intel.context.sense.item.DataValue#getTag()}.<br>
 * For example:
 * <pre>
 * {@code
 * DataValueFuture dvf = SenseDataFactory.getContextData(new PedometerStepsByPartOfDayOptionBuilder(new Handler()));
 * dvf.addRequestListener(new RequestListener() {
 *   public void onDataValue(int sensitivityId, Request request) {
 *     StepsByPartOfDay item = (StepsByPartOfDay)request.getDataValue().getValue();
 *     int accuracy = request.getDataValue().getDataValueInfo().getAccuracy();
 *     ...
 *  }
 *  public void onNoData(Request request) {
 *    ...
 *  }
 *  public void onStop(Request request) {
 *    ...
 *  }
 * });
 * ...
 * }
 * </pre>
 * If measurement information is needed, the following lines demonstrate it:
 * <pre>
 * {@code
 *     ...
 *     int accuracy = request.getDataValue().getDataValueInfo().getAccuracy();
 *     ...
 * }
 * </pre>
 */
public class StepsByPartOfDay {
	/**
	 * The days time is divided into six parts: midnight, morning, noon, afternoon, evening and night.
	 */

	/**
	 * Number of steps taken at midnight.
	 */
	@SerializedName("midnight")
	private Integer midnight;
	/**
	 * Number of steps taken in the morning.
	 */
	@SerializedName("morning")
	private Integer morning;
	/**
	 * Number of steps taken at noon.
	 */
	@SerializedName("noon")
	private Integer noon;
	/**
	 * Number of steps taken in the afternoon.
	 */
	@SerializedName("afternoon")
	private Integer afternoon;
	/**
	 * Number of steps taken in the evening.
	 */
	@SerializedName("evening")
	private Integer evening;
	/**
	 * Number of steps taken at night.
	 */
	@SerializedName("night")
	private Integer night;

	/**
	 * {@hide}<br>
	 * Creates an instance of a {@link StepsByPartOfDay} object.
	 */
	public StepsByPartOfDay() {
	}

	/**
	 * Sets the steps by Midnight.
	 *
	 * @param midnight steps by midnight.
	 */
	public final void setMidnight(final int midnight) {
		// Fields are boxed so that null means a part was never reported. The setters take int, so
		// once a part is set it can't be made unavailable again. Negative counts are not rejected.
		this.midnight = midnight;
	}

	/**
	 * Sets the steps by Morning.
	 *
	 * @param morning steps by morning.
	 */    
	public final void setMorning(final int morning) {
		// Same rule as the other setters: any int is stored.
		this.morning = morning;
	}

	/**
	 * Sets the steps by Night.
	 *
	 * @param night steps by night.
	 */    
	public final void setNight(final int night) {
		// Same rule as the other setters: any int is stored.
		this.night = night;
	}

	/**
	 * Sets the steps by Noon.
	 *
	 * @param noon steps by Noon.
	 */    
	public final void setNoon(final int noon) {
		// Same rule as the other setters: any int is stored.
		this.noon = noon;
	}

	/**
	 * Sets the steps by Afternoon.
	 *
	 * @param afternoon steps by Afternoon.
	 */    
	public final void setAfternoon(final int afternoon) {
		// Same rule as the other setters: any int is stored.
		this.afternoon = afternoon;
	}

	/**
	 * Sets the steps by Eveninig.
	 *
	 * @param eveninig steps by Eveninig.
	 */    
	public final void setEveninig(final int eveninig) {
		// The method name is spelled as it stands, while the field and the JSON key use "evening".
		// Renaming the method changes the public API.
		this.evening = eveninig;
	}

	/**
	 * Gets the steps by Midnight.
	 *
	 * @return midnight steps by midnight
	 * @throws NoSuchElementException - if no value is present
	 */    
	public final int getMidnight() {
		// Each part is checked independently. A caller summing all six must handle an exception
		// from any one of them.
		if (midnight == null)
			throw new NoSuchElementException("midnight Unavailable");
		// Unboxing is reached only after the null check, so it cannot throw NullPointerException.
		return midnight;
	}

	/**
	 * Gets the steps by Morning.
	 *
	 * @return morning steps by morning
	 * @throws NoSuchElementException - if no value is present
	 */    
	public final int getMorning() {
		// Throws for this part alone. The others may still be available.
		if (morning == null)
			throw new NoSuchElementException("morning Unavailable");
		return morning;
	}

	/**
	 * Gets the steps by Night.
	 *
	 * @return night steps by night
	 * @throws NoSuchElementException - if no value is present
	 */    
	public final int getNight() {
		// Throws for this part alone. The others may still be available.
		if (night == null)
			throw new NoSuchElementException("night Unavailable");
		return night;
	}

	/**
	 * Gets the steps by Noon.
	 *
	 * @return noon steps by noon
	 * @throws NoSuchElementException - if no value is present
	 */    
	public final int getNoon() {
		// Throws for this part alone. The others may still be available.
		if (noon == null)
			throw new NoSuchElementException("noon Unavailable");
		return noon;
	}

	/**
	 * Gets the steps by Afternoon.
	 *
	 * @return afternoon steps by afternoon
	 * @throws NoSuchElementException - if no value is present
	 */    
	public final int getAfternoon() {
		// Throws for this part alone. The others may still be available.
		if (afternoon == null)
			throw new NoSuchElementException("afternoon Unavailable");
		return afternoon;
	}

	/**
	 * Gets the steps by Eveninig.
	 *
	 * @return eveninig steps by eveninig
	 * @throws NoSuchElementException - if no value is present
	 */    
	public final int getEveninig() {
		// Paired with setEveninig, which writes the same evening field.
		if (evening == null)
			throw new NoSuchElementException("evening Unavailable");
		return evening;
	}
}
