package com.intel.context.item.message;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * This class represents <strong>Message.lastMessages</strong> item.<br>
 * Use this class to get or set messages information associated with item <strong>LastMessages item</strong>.<br>
 * <p>
 * In case of listener {@link com.intel.context.sense.item.DataValue.DataValueListener} is used,<br>
 * requested <strong>LastMessages</strong> item could be obtained through {@link com.intel.context.sense.item.DataValue.DataValueListener#onDataValue(int, DataValue)} as {@link com.intel.context.sense.item.DataValue#getValue()},<br>
 * and data value information - information about the data value - could be obtained as tag {@link com.intel.context.sense.item.DataValue#getTag()}.<br>
 * For example:
 * <pre>
 * {@code
 * public void onDataValue(int sensitivityId, DataValue dataValue){
 *   Object obj = dataValue.getValue();
 *   if(obj instanceOf LastMessages){
 *     LastMessages item = (LastMessages)obj;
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
 * Requested <strong>LastMessages</strong> item could be obtained through {@link com.intel.context.sense.item.Request#getDataValue()} as {@link com.intel.context.sense.item.DataValue#getValue()},<br>
 * and data value information - information about the data value - could be obtained as tag {@link com.intel.context.sense.item.DataValue#getTag()}.<br>
 * For example:
 * <pre>
 * {@code
 * DataValueFuture dvf = SenseDataFactory.getContextData(new MessageLastMessagesOptionBuilder(new Handler()));
 * dvf.addRequestListener(new RequestListener() {
 *   public void onDataValue(int sensitivityId, Request request) {
 *     LastMessages item = (LastMessages)request.getDataValue().getValue();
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
public class LastMessages {
    /**
     * Messages in the form of String type attribute can be obtained with
     * {@link MessageInfo#getMessage()} method
     */
    @SerializedName("lastMessages")
    private List<MessageInfo> mLastMessages;

    /**
     * Quantity of Messages informed.
     */
    @SerializedName("quantity")
    private Integer mQuantity;

    /**
     * {@hide}<br>
     * Creates an instance of a {@link LastMessages} object.<br>
     * @param quantity Number of messages requested (not null)
     */
    public LastMessages(int quantity) {
        // The quantity is stored as given. Zero and negative values are not checked.
        setQuantity(quantity);
    }

    /**
     * {@hide}<br>
     * Sets the quantity of messages for a {@link LastMessages} object.
     * @param quantity quantity of messages (not null)
     */
    public final void setQuantity(int quantity) {
        // The int is boxed into mQuantity, so the constructor and this setter always leave it
        // non-null.
        this.mQuantity = quantity;
    }

    /**
     * Gets the quantity of messages object.
     * @return quantity of messages
     */
    public final int getQuantity() {
        // Unboxes mQuantity, which the constructor and setter keep non-null.
        return mQuantity;
    }

    /**
     * {@hide}<br>
     * Sets the messages for a {@link LastMessages} object.
     * The user can not use this method.
     * @param lastMessages a list of {@link MessageInfo} objects in the format of String.
     */
    public final void setLastMessages(List<MessageInfo> lastMessages) {
        // The list is kept by reference, not copied. Passing null makes getLastMessages throw
        // again.
        this.mLastMessages = lastMessages;
    }

    /**
     * Gets the messages for a {@link LastMessages} object.
     *
     * @return a list of {@link MessageInfo} objects in the format of String.
     * @throws NoSuchElementException - if no value is present
     * @see MessageInfo#getMessage()
     */
    public final List<MessageInfo> getLastMessages() {
        // Only null counts as unavailable. An empty list is returned normally.
        if (mLastMessages == null) {
            throw new NoSuchElementException("lastMessages Unavailable");
        }
        // Returns the stored list itself, so changes made by the caller show up in this object.
        return mLastMessages;
    }
}
