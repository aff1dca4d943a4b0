/*
 * Parcelable subscription request holding an identifier, an includeAllData flag and an options
 * string, sent between processes. The fields are public as well as behind accessors. The Parcel is
 * written and read in one fixed order: identifier, flag, options.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

public class SubscriptionTuplet implements Parcelable {

	// Empty constructor
	public SubscriptionTuplet() {
	}
	
	public SubscriptionTuplet(String identifier, boolean includeAllData,
			String options) {
		super();
		this.setIdentifier(identifier);
		this.setIncludeAllData(includeAllData);
		this.setOptions(options);
	}
	
	public String identifier;
	public boolean includeAllData;
	public String options;
	
	/* Parcelable interface implementation */
	
	private SubscriptionTuplet(Parcel parcel) {
		readFromParcel(parcel);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(identifier);
		// The flag is written as a boxed value with a type tag, so readFromParcel must read it
		// back with readValue and cast it to Boolean before unboxing.
		dest.writeValue(new Boolean(includeAllData));
		dest.writeString(options);
	}

	private void readFromParcel(Parcel parcel) {
		identifier = parcel.readString();
		includeAllData = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
		options = parcel.readString();
	}

	/**
	 * Android finds this factory by the field name CREATOR; it rebuilds instances through the
	 * private Parcel constructor.
	 */
	public static final Parcelable.Creator<SubscriptionTuplet> CREATOR = new Parcelable.Creator<SubscriptionTuplet>() {
		public final SubscriptionTuplet createFromParcel(Parcel p) {
			return new SubscriptionTuplet(p);
		}

		public final SubscriptionTuplet[] newArray(int size) {
			return new SubscriptionTuplet[size];
		}
	};

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public boolean isIncludeAllData() {
		return includeAllData;
	}

	public void setIncludeAllData(boolean includeAllData) {
		this.includeAllData = includeAllData;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}	
	
}
