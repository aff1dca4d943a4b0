package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 Duration defines a time interval expressed in nanoseconds.
 */
public class Duration implements Parcelable {

  public int nanoseconds;

  /**
   * Returns the nanoseconds of the fired time interval
   *
   * @return The value of the nanoseconds.
   */
  public int getNanoseconds() {
    return this.nanoseconds;
  }

  /**
   * Sets the value of the nanoseconds of the granularity
   *
   * @param nanoseconds The value of the nanoseconds.
   */
  public void setNanoseconds(int nanoseconds) {
    this.nanoseconds = nanoseconds;
  }

  /**
   * Duration constructor
   */
  public Duration() {
    // do nothing
  }

  /**
   * Duration constructor
   *
   * @param nanoseconds The nanoseconds parameter of Duration
   */
  public Duration(int nanoseconds) {
    this.setNanoseconds(nanoseconds);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(this.nanoseconds);
  }

  /**
   * Reads the content from a {@link Parcel}.
   *
   * @param in The source {@link Parcel}
   */
  private void readFromParcel(Parcel in) {
    this.nanoseconds = in.readInt();
  }

  /**
   * Private constructor used to transform a {@link Parcel} into a new
   * {@link Duration}.
   *
   * @param in The {@link Parcel} containing the Duration.
   */
  private Duration(Parcel in) {
    this.readFromParcel(in);
  }

  /**
   * Interface that must be implemented and provided as a public CREATOR field that generates
   * instances of
   *
   * @link Duration class from a {@link Parcel}.
   */
  public static final Parcelable.Creator<Duration> CREATOR =
      new Parcelable.Creator<Duration>() {
        @Override
        public Duration createFromParcel(Parcel in) {
          return new Duration(in);
        }

        @Override
        public Duration[] newArray(int size) {
          return new Duration[size];
        }
      };
}
