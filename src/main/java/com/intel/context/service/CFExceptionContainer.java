package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 Parcelable container for a {@link CFException}.
 */
public class CFExceptionContainer implements Parcelable {

  private CFException e;
  private boolean set;

  public CFExceptionContainer() {
    this.e = new CFException();
    this.set = false;
  }

  public boolean isEmpty() {
    return !this.set;
  }

  /**
   Returns the enclosed {@link CFException} if not empty.
   @return The enclosed {@link CFException}
   */
  public CFException getE() {
    return this.e;
  }

  /**
   Clears the exception stored in the container.
   */
  public void clearE() {
    this.set = false;
    this.e = null;
  }

  /**
   Sets the enclosed {@link CFException} to the given e.
   A null value marks the container as not set.
   @param e The {@link CFException} to be enclosed.
   */
  public void setE(CFException e) {
    if (e == null) {
        this.set = false;
    } else {
        this.set = true;
    }

    this.e = e;
  }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(new Boolean(this.set));
        if (this.set)
            out.writeValue(this.e);
    }

    /**
     Reads the content from a {@link Parcel}.
     @param in The source {@link Parcel}
     */
    public void readFromParcel(Parcel in) {
        this.set = (boolean) in.readValue(Boolean.class.getClassLoader());
        if (this.set)
            this.e = (CFException) in.readValue(CFException.class.getClassLoader());
        else
            this.e = null;
    }

  public static final Parcelable.Creator<CFExceptionContainer> CREATOR =
        new Parcelable.Creator<CFExceptionContainer>() {
            @Override
            public CFExceptionContainer createFromParcel(Parcel in) {
                return new CFExceptionContainer(in);
            }

            @Override
            public CFExceptionContainer[] newArray(int size) {
                return new CFExceptionContainer[size];
            }
        };

    private CFExceptionContainer(Parcel in) {
        readFromParcel(in);
    }
}
