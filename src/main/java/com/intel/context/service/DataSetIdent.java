package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 DataSetIdent identifies a portion of data by a byte array value.
 */
public class DataSetIdent implements Parcelable {

  private int vLength;
  public byte[] value;

    /**
     * Empty constructor
     */
    public DataSetIdent() {
    }

    /**
     * Constructor
     *
     * @param value The value to be set
     */
    public DataSetIdent(byte[] value) {
        this.setValue(value);
    }

  /**
   Sets the byte array value to a deep copy of the given array.
   A null value is ignored.
   @param value The array to be copied into the object value.
   */
  public void setValue(byte[] value) {
    if(value != null) {
      byte[] valueCpy = new byte[value.length];
      System.arraycopy(value, 0, valueCpy, 0, value.length);
      this.value = valueCpy;
      this.vLength = this.value.length;
    }
  }

    /**
     * Returns the internal byte array.
     *
     * @return The internal byte array.
     */
    public byte[] getValue() {
        return this.value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.vLength);
        out.writeByteArray(this.value);
    }

    /**
     * Reads the {@link DataSetIdent} content from a {@link Parcel}.
     *
     * @param in
     *            The source {@link Parcel}
     */
    private void readFromParcel(Parcel in) {
        this.vLength = in.readInt();
        byte[] valueNew = in.createByteArray();
        if (valueNew != null && valueNew.length != this.vLength) {
            throw new RuntimeException("bad array lengths");
        }
        this.value = valueNew;
    }

    /**
     * Private constructor used to transform a {@link Parcel} into a new
     * {@link DataSetIdent}
     *
     * @param in The {@link Parcel} containing the DataSetIdent
     */
    private DataSetIdent(Parcel in) {
        this.readFromParcel(in);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != DataSetIdent.class)
            return false;
        // only the first 15 bytes are compared
        final byte[] byteFrame1 = this.getValue();
        final byte[] byteFrame2 = ((DataSetIdent) o).getValue();
        if (byteFrame1 == null || byteFrame2 == null) {
            return byteFrame1 == byteFrame2;
        }
        for (int i = 0; i < 15; i++) {
            if (i >= byteFrame1.length || i >= byteFrame2.length) {
                return byteFrame1.length == byteFrame2.length;
            }
            if (byteFrame1[i] != byteFrame2[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
    int result = 0;
    final byte[] v = getValue();
    for (int i = 0; v != null && i < Math.min(15, v.length); i++) {
        result = result + v[i];
    }

    return result;
  }

  /**
   Interface that must be implemented and provided as a public CREATOR field that generates instances of
   the DataSetIdent class from a {@link Parcel}.
   */
  public static final Parcelable.Creator<DataSetIdent> CREATOR =
        new Parcelable.Creator<DataSetIdent>() {
            @Override
            public DataSetIdent createFromParcel(Parcel in) {
                return new DataSetIdent(in);
            }

            @Override
            public DataSetIdent[] newArray(int size) {
                return new DataSetIdent[size];
            }
        };
}
