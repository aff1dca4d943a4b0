package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Structure to represent an item.
 */
public class Item implements Parcelable {

	// Make Item accessible as Java Parcelable.
	private Item(Parcel p) {
		readFromParcel(p);
	}

	/**
	 * Creates an empty item.
	 */
	public Item() {
		// Only referenceTime gets a default; every other field stays null.
		referenceTime = new DateTime();
	}
	
	/**
	 * Creates an item instance.
	 * @param dataSet Identifier and subscription ID for this item.
	 * @param referenceLocation Location structure pointing to the location that 
	 * associated with this item.
	 * @param referenceTime Time associated with this item.
	 * @param createdTime The time at which the value associated with this item
	 * was created.
	 * @param receivedTime The time at which the client received the item.
	 * @param value A string representing the value associated with this item.
	 */
	public Item(DataSetIdent dataSet, LocationCoordinate referenceLocation, DateTime referenceTime, 
			DateTime createdTime, DateTime receivedTime, String value) {
		setDataSet(dataSet);
		setReferenceLocation(referenceLocation);
		setCreatedTime(createdTime);
		setReceivedTime(receivedTime);
		// setValue ignores null, so passing a null value leaves the field null on a new Item.
		setValue(value);
		setReferenceTime(referenceTime);
	}

	/**
	 * Gets the identifier and subscription ID associated with item.
	 * @return identifier and subscription ID associated with item.
	 */
	public DataSetIdent getDataSet() {
		return dataSet;
	}

	/**
	 * Sets the identifier and subscription ID associated with item.
	 * @param dataSet identifier and subscription ID for this item.
	 */
	public void setDataSet(DataSetIdent dataSet) {
		this.dataSet = dataSet;
	}
	
	/**
	 * Gets the location structure that was associated with this item.
	 * @return Location structure to which this item refers.
	 */
	public LocationCoordinate getReferenceLocation() {
		return referenceLocation;
	}

	/**
	 * Sets the location structure that was associated with this item.
	 * @param referenceLocation Location associated with the item.
	 */
	public void setReferenceLocation(LocationCoordinate referenceLocation) {
		this.referenceLocation = referenceLocation;
	}

	/**
	 * Gets the time associated with the item.
	 * @return time associated with the item.
	 */
	public DateTime getReferenceTime() {
		return referenceTime;
	}

	/**
	 * Sets the time associated with the item.
	 * @param referenceTime reference time for the item.
	 */
	public void setReferenceTime(DateTime referenceTime) {
		this.referenceTime = referenceTime;
	}

	/**
	 * Gets the time at which the value associated with this item
	 * was created.
	 * @return time at which the value associated with this item
	 * was created.
	 */
	public DateTime getCreatedTime() {
		return createdTime;
	}

	/**
	 * Sets the time at which the value associated with this item
	 * was created.
	 * @param createdTime time when the value associated with this item
	 * was created.
	 */
	public void setCreatedTime(DateTime createdTime) {
		this.createdTime = createdTime;
	}

	/**
	 * Gets the time at which the item was received.
	 * @return time at which this item was received.
	 */
	public DateTime getReceivedTime() {
		return receivedTime;
	}

	/**
	 * Sets the time at which the item was received.
	 * @param receivedTime time when the client received the item.
	 */
	public void setReceivedTime(DateTime receivedTime) {
		this.receivedTime = receivedTime;
	}
	
	/**
	 * Sets the value associated with this item.
	 * @param value value of item.
	 */
	public void setValue( String value) { if(value != null) this.value = value; }
	
	/**
	 * Gets the value associated with this item.
	 * @return value of item.
	 */
	public String getValue( ) { return value; }

	@Override
	public int describeContents() {
		// This is not used.
		return 0;
	}

	/**
	 * Write order is dataSet, referenceLocation, three times, then value; readFromParcel must read
	 * the same order.
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		// Write all data as Parcelable.
		p.writeValue(dataSet);
        // writeValue keeps nulls and type tags, so any unset nested field round-trips as null.
        p.writeValue(referenceLocation);
        p.writeValue(referenceTime);
        p.writeValue(createdTime);
        p.writeValue(receivedTime);
        p.writeString(value);
	}

	/**
	 * Each nested object is decoded with its own class's loader so readValue can find its CREATOR.
	 */
	private void readFromParcel(Parcel p) {
		// Read all data as Parcelable.
		dataSet = (DataSetIdent) p.readValue(DataSetIdent.class.getClassLoader());
		referenceLocation = (LocationCoordinate) p.readValue(LocationCoordinate.class.getClassLoader());
		referenceTime = (DateTime) p.readValue(DateTime.class.getClassLoader());
        createdTime = (DateTime) p.readValue(DateTime.class.getClassLoader());
        receivedTime = (DateTime) p.readValue(DateTime.class.getClassLoader());
        // readString bypasses setValue's null check, so a null value written by the sender is read
        // back as null.
        value = p.readString();
	}

	public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
		/**
		 * Create java Item from Parcelable.
		 */
		public final Item createFromParcel(Parcel p) {
			return new Item(p);
		}

		/**
		 * Create java Item array from Parcelable.
		 */
		public final Item[] newArray(int size) {
			return new Item[size];
		}
	};

	/**
	 * Public fields let callers bypass setValue, including its refusal of null.
	 */
	public DataSetIdent dataSet;
	public LocationCoordinate referenceLocation;
	public DateTime referenceTime;
	public DateTime createdTime;
	public DateTime receivedTime;
	public String value;

}
