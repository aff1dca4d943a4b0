package com.intel.context.item.message;

import com.google.gson.annotations.SerializedName;

/**
 * This class represents <strong>Message.messageInfo</strong> item.<br>
 * Use this class to get or set message information associated with item <strong>MessageInfo item</strong>.<br>
 * <p>
 * In case of listener {@link com.intel.context.sense.item.DataValue.DataValueListener} is used,<br>
 * requested <strong>MessageInfo</strong> item could be obtained through {@link com.intel.context.sense.item.DataValue.DataValueListener#onDataValue(int, DataValue)} as {@link com.intel.context.sense.item.DataValue#getValue()},<br>
 * and data value information - information about the data value - could be obtained as tag {@link com.intel.context.sense.item.DataValue#getTag()}.<br>
 * For example:
 * <pre>
 * {@code
 * public void onDataValue(int sensitivityId, DataValue dataValue){
 *   Object obj = dataValue.getValue();
 *   if(obj instanceOf MessageInfo){
 *     MessageInfo item = (MessageInfo)obj;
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
 * Requested <strong>MessageInfo</strong> item could be obtained through {@link com.intel.context.sense.item.Request#getDataValue()} as {@link com.intel.context.sense.item.DataValue#getValue()},<br>
 * and data value information - information about the data value - could be obtained as tag {@link com.intel.context.sense.item.DataValue#getTag()}.<br>
 * For example:
 * <pre>
 * {@code
 * DataValueFuture dvf = SenseDataFactory.getContextData(new MessageMessageInfoOptionBuilder(new Handler()));
 * dvf.addRequestListener(new RequestListener() {
 *   public void onDataValue(int sensitivityId, Request request) {
 *     MessageInfo item = (MessageInfo)request.getDataValue().getValue();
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
public class MessageInfo {
    /**
     * Message Text.
     */
    @SerializedName("message")
    private String mMessage;
    
    /**
     * Date of the message.
     */
    @SerializedName("date")
    private String mDate;

    /**
     * {@hide}<br>
     * Creates an instance of a {@link MessageInfo} object.
     * Message Info Contructor with message and date{@link MessageInfo}
     * @param message String param for the message.
     * @param date String param for the date of the message.
     */
    public MessageInfo(String message, String date) {
        // Both setters reject null. The message is checked first, so when both are null the
        // exception names 'message'.
        setMessage(message);
        setDate(date);
    }

    /**
     * Gets the message text.
     * @return message text.
     */
    public final String getMessage() {
        // No availability exception is needed because the setters never store null.
        return mMessage;
    }

    /**
     * Sets the message text.
     * @param message message text.
     */
    public final void setMessage(String message) {
        // An empty message is accepted. Only null is rejected.
        if (message == null){
            throw new IllegalArgumentException("Message 'message' parameter can not be null");
        }
        this.mMessage = message;
    }

	/**
	 * Gets the date of message receive.
	 * @return date of message receive.
	 */
	public final String getDate() {
		// The date is kept as the string supplied. It is not parsed or checked for format.
		return mDate;
	}

	/**
	 * Sets the date of message receive.
	 * @param date of message receive.
	 */
	public final void setDate(String date) {
		// Null is rejected, so a date is always present once the object is built.
		if (date == null){
            throw new IllegalArgumentException("Message 'date' parameter can not be null");
        }
        this.mDate = date;
	}
}
