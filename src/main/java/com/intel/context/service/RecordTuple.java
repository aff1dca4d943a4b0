/*
 * Value object of three strings (identifier, options, dateTimeRequest) that can be sent between
 * Android processes as a Parcelable. writeToParcel and readFromParcel must handle the fields in
 * the same order, because a Parcel is read back strictly in the order it was written. CREATOR
 * rebuilds an instance through the private Parcel constructor.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordTuple implements Parcelable {
	/**
	 * Leaves every field null. Parcel.writeString accepts null and readString gives it back, so an
	 * empty tuple survives a round trip.
	 */
	public RecordTuple() {

	}

	public RecordTuple(String identifier, String options, String dateTimeRequest) {
		super();
		this.identifier = identifier;
		this.options = options;
		this.dateTimeRequest = dateTimeRequest;
	}

	private String identifier;
	private String options;
	private String dateTimeRequest;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public String getDateTimeRequest() {
		return dateTimeRequest;
	}

	public void setDateTimeRequest(String dateTimeRequest) {
		this.dateTimeRequest = dateTimeRequest;
	}

	/* Parcelable interface implementation */

	private RecordTuple(Parcel parcel) {
		readFromParcel(parcel);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(identifier);
		dest.writeString(options);
		dest.writeString(dateTimeRequest);
	}

	private void readFromParcel(Parcel parcel) {
		identifier = parcel.readString();
		options = parcel.readString();
		dateTimeRequest = parcel.readString();
	}

	/**
	 * Android looks up this static field by the name CREATOR to unmarshal the type.
	 */
	public static final Creator<RecordTuple> CREATOR = new Creator<RecordTuple>() {
		public final RecordTuple createFromParcel(Parcel p) {
			return new RecordTuple(p);
		}

		public final RecordTuple[] newArray(int size) {
			return new RecordTuple[size];
		}
	};

}
