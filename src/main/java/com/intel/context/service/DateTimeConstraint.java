package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 DateTimeConstraint pairs a {@link DateTime} value with a {@link ConstraintType}
 telling whether the value is a specific one or unconstrained.
 */
public class DateTimeConstraint implements Parcelable {
    public enum ConstraintType {
        SPECIFIC,
        UNCONSTRAINED
    }

    public ConstraintType type;
    public DateTime value;

    public DateTimeConstraint() {
        // do nothing
    }

  public DateTimeConstraint(DateTimeConstraint.ConstraintType type, DateTime value) {
    this.type = type;
    this.value = value;
  }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(this.type);
        out.writeValue(this.value);
    }
    /**
     * Reads the content from a {@link Parcel}.
     *
     * @param in
     *            The source {@link Parcel}
     */
    private void readFromParcel(Parcel in) {
        this.type = (DateTimeConstraint.ConstraintType) in.readValue(ConstraintType.class.getClassLoader());
        this.value = (DateTime) in.readValue(DateTime.class.getClassLoader());
    }

    /**
     * Private constructor used to transform a {@link Parcel} into a new
     * {@link DateTimeConstraint}.
     *
     * @param in The {@link Parcel} containing the DateTimeConstraint.
     */
    private DateTimeConstraint(Parcel in) {
        this.readFromParcel(in);
    }

    /**
     * Interface that must be implemented and provided as a public CREATOR field that generates instances of
     * @link DateTimeConstraint class from a {@link Parcel}.
     */
    public static final Parcelable.Creator<DateTimeConstraint> CREATOR = new Parcelable.Creator<DateTimeConstraint>() {
        public DateTimeConstraint createFromParcel(Parcel in) {
            return new DateTimeConstraint(in);
        }

        public DateTimeConstraint[] newArray(int size) {
            return new DateTimeConstraint[size];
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

        if(!(obj instanceof DateTimeConstraint)) {
            return false;
        }

        DateTimeConstraint dateTimeConstraint = (DateTimeConstraint) obj;

        return (this.type == null ? dateTimeConstraint.type == null : this.type.equals(dateTimeConstraint.type)) &&
            (this.value == null ? dateTimeConstraint.value == null : this.value.equals(dateTimeConstraint.value));
    }

    @Override
    public int hashCode() {
        int result = (this.type == null) ? 0 : this.type.hashCode();
        result = 31 * result + ((this.value == null) ? 0 : this.value.hashCode());
        return result;
    }
}
