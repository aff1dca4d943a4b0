/*
 * Carries the outcome of a subscription request across a binder boundary: a text message, the
 * requested action and its resulting status. Enum values travel as their integer codes.
 * writeToParcel writes them after the message, and readFromParcel turns them back into constants
 * by position, so the write and read order must stay the same. The int setters and readFromParcel
 * both depend on each enum's codes matching its declaration order.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

public class CFSubscriptionState implements Parcelable {

    /**
     *  Message about the procedure result
     */
    public String message;

    /**
     * Action requested
     */
    public CFActionCode action_code;

    /**
     * Action status
     */
    public CFActionStatus status_code;

    /**
     * Each code equals the constant's position in values(), which setActionCode(int) relies on to
     * map an integer back to a constant.
     */
    public enum CFActionCode
    {
        ACODE_ADD_ITEM_OBSERVER(0),
        ACODE_REMOVE_ITEM_OBSERVER(1),
        ACODE_REMOVE_ALL_ITEM_OBSERVER(2),
        ACODE_IDENTIFIER_NOT_AVAILABLE(3),
        ACODE_UNDEFINED_ACTION_CODE(4);

        private int code;
        private CFActionCode(int code)
        {
            this.code = code;
        }

        public final int getCode()
        {
            return code;
        }

    }

    /**
     * Codes run from 0 to 11 in declaration order, matching values(), so setActionStatus(int) can
     * index by code.
     */
    public enum CFActionStatus
    {
        ASTATUS_SUBSCRIPTION_OK(0),
        ASTATUS_SUBSCRIPTION_REMOVED_OK(1),
        ASTATUS_ALL_SUBSCRIPTION_REMOVED_OK(2),
        ASTATUS_START_FRAMEWORK_OK(3),
        ASTATUS_SUBSCRIPTION_ERROR(4),
        ASTATUS_SUBSCRIPTION_REMOVED_ERROR(5),
        ASTATUS_SOURCE_NOT_ACTIVATED(6),
        ASTATUS_ALL_SUBSCRIPTION_REMOVED_ERROR(7),
        ASTATUS_ACTIVATING_CONTEXT_ERROR(8),
        ASTATUS_LOADING_CONTEXT_ERROR(9),
        ASTATUS_IDENTIFIER_NOT_AVAILABLE(10),
        ASTATUS_UNDEFINED_ACTION_STATUS(11);

        private int code;

        private CFActionStatus(int code)
        {
            this.code = code;
        }

        public final int getCode()
        {
            return code;
        }

    }


    /**
     * Picks the constant at index value: for example, 3 yields ACODE_IDENTIFIER_NOT_AVAILABLE,
     * while anything outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    public void setActionCode(int value) {
        this.action_code = CFActionCode.values()[value];
    }

    /**
     * Uses the same positional lookup as setActionCode(int): 6 yields
     * ASTATUS_SOURCE_NOT_ACTIVATED, and values outside 0 to 11 throw
     * ArrayIndexOutOfBoundsException.
     */
    public void setActionStatus(int value) {
        this.status_code = CFActionStatus.values()[value];
    }

    public CFSubscriptionState() {
        message = new String("Empty default message");
        action_code = CFActionCode.ACODE_UNDEFINED_ACTION_CODE;
        status_code = CFActionStatus.ASTATUS_UNDEFINED_ACTION_STATUS;
    }

    public CFSubscriptionState(CFActionCode code, CFActionStatus status, String msg) {
        message = msg;
        action_code = code;
        status_code = status;
    }


    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Both enum fields must be non-null here, since a null code or status from the
        // three-argument constructor or the setters makes getCode throw NullPointerException.
        out.writeString(this.message);
        out.writeInt(this.action_code.getCode());
        out.writeInt(this.status_code.getCode());
    }
    /**
     * Reads the {@link CFSubscriptionState} content from a {@link Parcel}.
     *
     * @param in
     *            The source {@link Parcel}
     */
    private void readFromParcel(Parcel in) {
        this.message = in.readString();

        // The two ints are read in the order writeToParcel wrote them, action before status.
        int action_code = in.readInt();
        int status_code = in.readInt();

        setActionCode(action_code);
        setActionStatus(status_code);

        this.action_code.code = action_code;
        this.status_code.code = status_code;
    }

    /**
     * Private constructor used to transform a {@link Parcel} into a new
     * {@link CFSubscriptionState}
     *
     * @param in The {@link Parcel} containing the CFSubscriptionState
     */
    private CFSubscriptionState(Parcel in) {
        // Defaults are set first, then replaced by whatever readFromParcel decodes.
        this.action_code = CFActionCode.ACODE_UNDEFINED_ACTION_CODE;
        this.status_code = CFActionStatus.ASTATUS_UNDEFINED_ACTION_STATUS;
        this.readFromParcel(in);

    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    public void setActionCode(CFActionCode code) {
        this.action_code = code;
    }

    public CFActionCode getActionCode() {
        return this.action_code;
    }

    public void setActionStatus(CFActionStatus status) {
        this.status_code = status;
    }

    public CFActionStatus getActionStatus() {
        return this.status_code;
    }


    /**
     * Interface that must be implemented and provided as a public CREATOR field
     * that generates instances of your Parcelable class from a Parcel.
     */
    public static final Parcelable.Creator<CFSubscriptionState> CREATOR = new Parcelable.Creator<CFSubscriptionState>() {
        public CFSubscriptionState createFromParcel(Parcel in) {
            return new CFSubscriptionState(in);
        }

        public CFSubscriptionState[] newArray(int size) {
            return new CFSubscriptionState[size];
        }
    };

}
