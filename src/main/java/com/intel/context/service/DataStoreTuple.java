package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 DataStoreTuple stores a set of configuration items for a data store:
 the type of the data store, its options and the schema of the values it holds.
 */
public class DataStoreTuple implements Parcelable {
    private String type;
    private String options;
    private String valueSchema;

    /**
     * Returns the type of the data store of the DataStoreTuple.
     * @return The value of the type.
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the type of the data store of the DataStoreTuple.
     * @param type The value of the type.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the properties of the data store of the DataStoreTuple.
     * @return The value of the properties.
     */
    public String getOptions() {
        return options;
    }

    /**
     * Sets the properties of the data store of the DataStoreTuple.
     * @param options The value of the properties.
     */
    public void setOptions(String options) {
        this.options = options;
    }

    /**
     * Returns the type of the content for the data store
     * @return The value of the valueSchema.
     */
    public String getValueSchema() {
        return valueSchema;
    }

    /**
     * Sets the type of the content for the data store
     * @param valueSchema The value of the valueSchema.
     */
    public void setValueSchema(String valueSchema) {
        this.valueSchema = valueSchema;
    }

    /**
     * DataStoreTuple constructor
     */
    public DataStoreTuple() {
        // do nothing
    }


    /**
     * DataStoreTuple constructor
     * @param type type of the data store
     * @param option defines data store options
     * @param valueSchema defines accepted types
     */
    public DataStoreTuple(String type, String option, String valueSchema) {
        this.type = type;
        this.options = option;
        this.valueSchema = valueSchema;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.type);
        out.writeString(this.options);
        out.writeString(this.valueSchema);
    }
    /**
     * Reads the {@link DataStoreTuple} content from a {@link Parcel}.
     *
     * @param in
     *            The source {@link Parcel}
     */
    private void readFromParcel(Parcel in) {
        this.type = in.readString();
        this.options = in.readString();
        this.valueSchema = in.readString();
    }

    /**
     * Private constructor used to transform a {@link Parcel} into a new
     * {@link DataStoreTuple}
     *
     * @param in The {@link Parcel} containing the DataStoreTuple
     */
    private DataStoreTuple(Parcel in) {
        this.readFromParcel(in);
    }

    /**
     * Interface that must be implemented and provided as a public CREATOR field that generates instances of
     * the DataStoreTuple class from a {@link Parcel}.
     */
    public static final Parcelable.Creator<DataStoreTuple> CREATOR = new Parcelable.Creator<DataStoreTuple>() {
        public DataStoreTuple createFromParcel(Parcel in) {
            return new DataStoreTuple(in);
        }

        public DataStoreTuple[] newArray(int size) {
            return new DataStoreTuple[size];
        }
    };
}
