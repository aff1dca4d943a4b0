package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.call.ContactInfo;
import com.intel.context.item.call.NotificationType;

import java.util.NoSuchElementException;

/**
 * An instance of this class represents call item.
 * <p>
 * Call object can be created with a ring quantity and a {@link NotificationType}
 * . The ring quantity is a value that represents the current ringQuantity.
 * The notificationType is an enum value which represents the notification type.
 * </p>
 * <p>
 * Call class is a state item.
 * 
 */
public final class Call extends Item {

	/**
	 * Boxed so counts can stay null when unset; ring quantity is always set by the constructor,
	 * missed quantity only by setMissedQuantity.
	 */
	@SerializedName("ringQuantity")
	private Integer mRingQuantity;

	/**
	 * Stays null until setMissedQuantity runs, so getMissedQuantity throws for a freshly
	 * constructed call.
	 */
	@SerializedName("missedQuantity")
	private Integer mMissedQuantity;

	@SerializedName("notificationType")
	private NotificationType mNotificationType;

	/**
	 * Null until setContactName runs; getContactName throws while it is null.
	 */
	@SerializedName("contactInfo")
	private ContactInfo mContactInfo;

	@SerializedName("caller")
	private String mCaller;

	/**
	 * Initializes a newly created Call object with notification type and ring
	 * quantity.
	 * 
	 * @param ringQuantity
	 *            ring count.
	 * @param notificationType
	 *            the notification type. Must not be null.
	 * 
	 * @exception IllegalArgumentException
	 *                Throws the exception if the argument 'notificationType' is
	 *                not set
	 */
	public Call(int ringQuantity, NotificationType notificationType) {
		setRingQuantity(ringQuantity);
		setNotificationType(notificationType);
	}

	/**
	 * @return the caller of the call
	 */
	public final String getCaller() {
		// Unlike the other getters, this returns null rather than throwing when the caller was
		// never set.
		return mCaller;
	}

	/**
	 * Set the caller of the call.
	 * 
	 * @param caller
	 *            the caller.
	 */
	public final void setCaller(String caller) {
		mCaller = caller;
	}

	/**
	 * Set the notification type of the call.
	 * 
	 * @param notificationType
	 *            the current notification type of object
	 *            {@link NotificationType}.
	 * 
	 * @exception IllegalArgumentException
	 *                Throws the exception if the argument 'notificationType' is
	 *                null.
	 */
	public final void setNotificationType(NotificationType notificationType) {
		if (notificationType == null) {
			throw new IllegalArgumentException("Call 'notificationType' parameter can not be null");
		}
		mNotificationType = notificationType;
	}

	/**
	 * @return the notification type of the call.
	 */
	public final NotificationType getNotificationType() {
		return mNotificationType;
	}

	/**
	 * Returns the name of the contact info of current call.
	 * 
	 * @return the name of the contact info.
	 * 
	 * @exception NoSuchElementException
	 *                Throws the exception if the contact info is not available.
	 */
	public final String getContactName() {
		if (mContactInfo == null) {
			throw new NoSuchElementException("contactInfo Unavailable");
		} else {
			return mContactInfo.getName();
		}
	}

	/**
	 * Set the contact name of a call.
	 * 
	 * @param contactName
	 *            the name of the contact instance to add. <br>
	 *            Contact name represent only the name of a person in contact
	 *            list.
	 */
	public final void setContactName(String contactName) {
		// Each call replaces any earlier contact info with a new object holding only the given
		// name.
		mContactInfo = new ContactInfo(contactName);
	}

	/**
	 * @return the call ring quantity.
	 * 
	 * @exception NoSuchElementException
	 *                Throws the exception if the ringQuantity is unavailable.
	 */
	public final int getRingQuantity() {
		// The constructor always sets ring quantity, so for constructed instances this check does
		// not trigger.
		if (mRingQuantity == null) {
			throw new NoSuchElementException("ringQuantity Unavailable");
		}
		return mRingQuantity.intValue();
	}

	/**
	 * Set the ring quantity of a call.
	 * 
	 * @param ringQuantity
	 *            ring count. <br>
	 * 
	 */
	public final void setRingQuantity(int ringQuantity) {
		// No range check; any int, including negatives, is stored.
		mRingQuantity = ringQuantity;
	}

	/**
	 * @return the number of missed call.
	 * 
	 * @exception NoSuchElementException
	 *                Throws the exception if the missedQuantity is unavailable.
	 */
	public final int getMissedQuantity() {
		if (mMissedQuantity == null) {
			throw new NoSuchElementException("missedQuantity Unavailable");
		}
		return mMissedQuantity.intValue();
	}

	/**
	 * Set the number of missed call notification to add
	 * 
	 * @param missedQuantity
	 *            number of missed call.
	 */
	public final void setMissedQuantity(int missedQuantity) {
		// Setting a value makes getMissedQuantity stop throwing; there is no way to clear it
		// again.
		mMissedQuantity = missedQuantity;
	}

	/**
	 * @see ContextType#CALL
	 */
	@Override
	public final String getContextType() {
		return ContextType.CALL.getIdentifier();
	}
}
