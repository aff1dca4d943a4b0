package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items.
 */

public class ItemList implements Parcelable {
	/**
	 * Creates an empty list of items.
	 */
	public ItemList() {
	}


    /** 
     * Get the number of items in the list.
     * @return The number of items in this list. 
     */
	public int count() { return inner.size(); }
	
	/**
	 * Checks if the list is empty.
	 * @return A boolean indication if this list is empty. 
	 */
	public boolean isEmpty() { return inner.isEmpty(); }

	/**
	 * Removes all items from this list.
	 */
	public void clear() {inner.clear();}
	
	/**
	 * Removes specific items from this list. 
	 * @param i item to be removed.
	 */
	public void remove(Item i) { inner.remove(i); }
	
	/**
	 * Adds specified item into this list. 
	 * @param item The item to be added to the list.
	 */
	public void append(Item item) { inner.add(item); }
	
	/**
	 * Returns the first item from this list.
	 */
	public Item front() { return inner.get(0); }
	/**
	 * Returns the last item from this list.
	 */
	public Item back() { return inner.get(count() - 1); }
	/**
	 * Returns the nth element of the list, indexed by a zero-based collection.
	 * <br>
	 */
	public Item at(int i) { return inner.get(i); }

	@Override
	public int describeContents() {
		// This is not used.
		return 0;
	}

	/**
	 * writeTypedList writes the count and then each item; null entries are written as markers and
	 * read back as null.
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		// Write all data as Parcelable.
		p.writeTypedList(inner);
	}

	// Make ItemList accessible as Java Parcelable.
	private ItemList(Parcel p) {
		readFromParcel(p);
	}
	
	/**
	 * The inner list is created by its field initializer before this runs, so readTypedList always
	 * has a list to fill.
	 */
	private void readFromParcel(Parcel p) {
		// Read all data as Parcelable.
		p.readTypedList(inner, Item.CREATOR);
	}

	public static final Parcelable.Creator<ItemList> CREATOR = new Parcelable.Creator<ItemList>() {
		
		/**
		 * Create java ItemList from Parcelable.
		 */
		public final ItemList createFromParcel(Parcel p) {
			return new ItemList(p);
		}

		/**
		 * Create java ItemList array from Parcelable.
		 */
		public final ItemList[] newArray(int size) {
			return new ItemList[size];
		}
	};

    /**
     * On an empty list front, back and at throw IndexOutOfBoundsException; back asks for index
     * count() - 1, which is -1 then.
     */
    private List<Item> inner = new ArrayList<Item>();
}
