package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

public class DateTime implements Parcelable {
    public boolean unknown;
    public long gmtTime;
    public int offset;

    /**
     * Returns the unknown value of the DateTime.
     * @return The boolean value indicating the unknown value of the DateTime.
     */
    public boolean isUnknown() {
        return unknown;
    }

    /**
     * Sets the unknown value of the DateTime.
     * @param unknown The new boolean value indicating the unknown value of the DateTime.
     */
    public void setUnknown(boolean unknown) {
        this.unknown = unknown;
    }

    /**
     * Returns the time value of the DateTime.
     * @return The long value to represent the time value
     *         of the DateTime.
     */
    public long getGmtTime() {
        return gmtTime;
    }

    /**
     * Sets the time value of the DateTime.
     * @param gmtTime The new long value to represent the time value of the DateTime.
     */
    public void setGmtTime(long gmtTime) {
        this.gmtTime = gmtTime;
    }

    /**
     * Returns the offset of the DateTime.
     * @return The integer value to represent the offset of the DateTime.
     */
    public int getOffset() {
        return offset;
    }

    /**
     * Sets the offset of the DateTime.
     * @param offset The new integer value to represent the offset of the DateTime.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * DateTime constructor
     */
    public DateTime() {
        setGmtTime(0);
    }

    /**
     * DateTime constructor
     * @param unknown defines if the time is set or not
     * @param time defines time
     * @param offset defines offset
     */
    public DateTime(boolean unknown, long time, int offset) {
        setUnknown(unknown);
        setGmtTime(time);
        setOffset(offset);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(new Boolean(this.unknown));
        out.writeLong(this.gmtTime);
        out.writeInt(this.offset);
    }

    /**
     * Reads the {@link DateTime} content from a {@link Parcel}.
     *
     * @param in
     *            The source {@link Parcel}
     */
    private void readFromParcel(Parcel in) {
        this.unknown = (boolean) in.readValue(Boolean.class.getClassLoader());
        this.gmtTime = in.readLong();
        this.offset = in.readInt();
    }

    /**
     * Private constructor used to transform a {@link Parcel} into a new
     * {@link DateTime}
     *
     * @param in The {@link Parcel} containing the DateTime
     */
    private DateTime(Parcel in) {
        this.readFromParcel(in);
    }

    /**
     * Interface that must be implemented and provided as a public CREATOR field that generates instances of
     * @link DateTime class from a {@link Parcel}.
     */
    public static final Parcelable.Creator<DateTime> CREATOR = new Parcelable.Creator<DateTime>() {
        public DateTime createFromParcel(Parcel in) {
            return new DateTime(in);
        }

        public DateTime[] newArray(int size) {
            return new DateTime[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if(obj == null) {
            return false;
        }

        if(!(obj instanceof DateTime)) {
            return false;
        }

        DateTime dateTime = (DateTime) obj;

        return this.isUnknown() == dateTime.isUnknown() &&
            this.getGmtTime() == dateTime.getGmtTime() &&
            this.getOffset() == dateTime.getOffset();
    }

    @Override
    public int hashCode() {
        int result = unknown ? 1 : 0;
        result = 31 * result + (int) (gmtTime ^ (gmtTime >>> 32));
        result = 31 * result + offset;
        return result;
    }
}
