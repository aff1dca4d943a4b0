package com.intel.context.item.message;

import com.google.gson.annotations.SerializedName;

import java.util.NoSuchElementException;

/**
 * This class represents <strong>Message.contactInfo</strong> item.<br>
 * Use this class to get or set phone number or name associated with item <strong>ContactInfo item</strong>.<br>
 * <p>
 * In case of listener {@link com.intel.context.sense.item.DataValue.DataValueListener} is used,<br>
 * requested <strong>ContactInfo</strong> item could be obtained through {@link com.intel.context.sense.item.DataValue.DataValueListener#onDataValue(int, DataValue)} as {@link com.intel.context.sense.item.DataValue#getValue()},<br>
 * and data value information - information about the data value - could be obtained as tag {@link com.intel.context.sense.item.DataValue#getTag()}.<br>
 * For example:
 * <pre>
 * {@code
 * public void onDataValue(int sensitivityId, DataValue dataValue){
 *   Object obj = dataValue.getValue();
 *   if(obj instanceOf ContactInfo){
 *     ContactInfo item = (ContactInfo)obj;
 *     ...
 *   }
 * }
 * }
 * </pre>
 * If data value information is needed, the following lines demonstrate it:
 * <pre>
 * {@code
 * public void onDataValue(int sensitivityId, DataValue dataValue){
 *   long timeStamp = dataValue.getDataValueInfo().getTimestamp();
 *   ...
 * }
 * }
 * </pre>
 * In case of future {@link com.intel.context.sense.item.DataValue.DataValueFuture} is used,<br>
 * requester item {@link com.intel.context.sense.item.Request} also is used to manage the call.<br>
 * Requested <strong>ContactInfo</strong> item could be obtained through {@link com.intel.context.sense.item.Request#getDataValue()} as {@link com.intel.context.sense.item.DataValue#getValue()},<br>
 * and data value information - information about the data value - could be obtained as tag {@link com.intel.context.sense.item.DataValue#getTag()}.<br>
 * For example:
 * <pre>
 * {@code
 * DataValueFuture dvf = SenseDataFactory.getContextData(new MessageContactInfoOptionBuilder(new Handler()));
 * dvf.addRequestListener(new RequestListener() {
 *   public void onDataValue(int sensitivityId, Request request) {
 *     ContactInfo item = (ContactInfo)request.getDataValue().getValue();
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
 * If data value information is needed, the following lines demonstrate it:
 * <pre>
 * {@code
 *     ...
 *     int accuracy = request.getDataValue().getDataValueInfo().getAccuracy();
 *     ...
 * }
 * </pre>
 */
public class ContactInfo {
	
	/**
	 * Phone Number of the associated Contact
	 */
	@SerializedName("phoneNumber")
	private String mPhoneNumber;

	/**
	 * Name of the associated Contact (could be null if not found).
	 */
	@SerializedName("name")
	private String mName;

	/**
	 * {@hide}<br>
	 * <strong>Contact Info</strong> constructor giving the contact's phone number.
	 * @param phoneNumber String param for the contact's phone number.
	 */
	public ContactInfo(final String phoneNumber) {
		// Going through the setter means a null phone number is rejected at construction. The name
		// stays null until setName is called.
		setPhoneNumber(phoneNumber);
	}

	/**
	 * {@hide}<br>
	 * Sets the phone number of the contact.
	 * @param phoneNumber contact phone number.
	 */
	public final void setPhoneNumber(final String phoneNumber) {
		// Only null is rejected. An empty string is stored as given.
		if (phoneNumber == null){
			throw new IllegalArgumentException("Message.contactInfo 'phoneNumber' parameter can not be null");
		}

		this.mPhoneNumber = phoneNumber;
	}

	/**
	 * Gets the contact phone number.
	 * @return contact phone number.
	 */
	public final String getPhoneNumber() {
		// Objects built through the constructor or setter never return null here. Gson fills
		// fields directly, so an instance it creates without a "phoneNumber" key can.
		return mPhoneNumber;
	}

	/**
	 * Gets the contact name if available.
	 * @return contact name.
	 * @throws NoSuchElementException if no value is present
	 */
	public final String getName() {
		// A missing name is reported by exception, not by returning null, so callers must catch
		// NoSuchElementException.
		if (mName == null)
			throw new NoSuchElementException("Message.contactInfo 'name'  Unavailable");
		return mName;
	}

	/**
	 * {@hide}<br>
	 * Sets the contact name.
	 * @param name contact name.
	 */
	public final void setName(String name) {
		// Unlike the phone number, null is accepted here, and it makes getName throw again.
		this.mName = name;
	}
}
