package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates a context identifier info structure.
 */
public class IdentifierInfo implements Parcelable {
	
	// Make IdentifierInfo accessible as Java Parcelable.
	private IdentifierInfo(Parcel p) {
		// Used only by CREATOR to rebuild an instance from a parcel.
		readFromParcel(p);
	}
	
	/**
	 * Creates an empty identifier info.
	 */
	public IdentifierInfo() {}

	/**
     * Creates an identifier info instance.
	 * @param name Name of the identifier.
	 * @param description Human readable description of the identifier.
	 * @param schema XMLSchema for the identifier.
	 * @param multiValued Multi-value flag.
	 * @param timeProjectionWindow In case the identifier value is a time,
	 * this value stores the time-projection window.
	 * @param locationProjectionRadius In case the identifier value is a location,
	 * this is the location projection radius.
	 * @param maxAge Identifies how long the system could keep track of the identifier value.
	 * @param maxItemCount Maximum number of values that system could store for a given identifier.
	 * @param encrypted A flag marked as true identifies that the value for this identifier
	 * is encrypted.
	 */
    public IdentifierInfo(String name, String description, String schema, boolean multiValued, Duration timeProjectionWindow, int locationProjectionRadius, int maxAge, int maxItemCount, boolean encrypted)
    {
        // The setters only assign, so this is the same as setting the public fields directly.
        this.setName(name); 
        this.setDescription(description);
        this.setSchema(schema);
        this.setMultiValued(multiValued);
        this.setTimeProjectionWindow(timeProjectionWindow);
        this.setLocationProjectionRadius(locationProjectionRadius);
        this.setMaxAge(maxAge);
        this.setMaxItemCount(maxItemCount);
        this.setEncrypted(encrypted);
    }
    
    /**
     * Gets the name of the identifier.
     * @return name of the identifier.
     */
    public String getName() {
		return name;
	}
    
    /**
     * Sets the name of the identifier.
     * @param name Name of the identifier.
     */
    public void setName(String name) {
		this.name = name;
	}
    
    /**
     * Gets the human-readable description of the identifier.
     * @return Description of the identifier.
     */
    public String getDescription() {
		return description;
	}
    
    /**
     * Sets the human-readable description of the identifier.
     * @param description Human-readable description of the identifier.
     */
    public void setDescription(String description) {
		this.description = description;
	}
    
    /**
     * Gets the identifier value schema.
     * @return identifier value schema.
     */
    public String getSchema() {
		return schema;
	}
    
    /**
     * Sets the identifier value schema.
     * @param schema XMLSchema value for the identifier value schema.
     */
    public void setSchema(String schema) {
		this.schema = schema;
	}
    
    /**
     * Gets the multi-valued flag.
     * @return multi-valued flag.
     */
    public boolean isMultiValued() {
		return multiValued;
	}
    
    /**
     * Sets the multi-value-flag.
     * @param multiValued multi-valued flag.
     */
    public void setMultiValued(boolean multiValued) {
		this.multiValued = multiValued;
	}
    
    /**
     * Gets the time projection window.
     * @return time projection window.
     */
    public Duration getTimeProjectionWindow() {
		return timeProjectionWindow;
	}
    
    /**
     * Sets the time projection window.
     * @param timeProjectionWindow time projection window value.
     */
    public void setTimeProjectionWindow(Duration timeProjectionWindow) {
		this.timeProjectionWindow = timeProjectionWindow;
	}
    
    /**
     * Gets the location projection radius.
     * @return location projection value.
     */
    public int getLocationProjectionRadius() {
		return locationProjectionRadius;
	}
    /**
     * Sets the location projection value for this identifier.
     * @param locationProjectionRadius location projection value.
     */
    public void setLocationProjectionRadius(int locationProjectionRadius) {
		this.locationProjectionRadius = locationProjectionRadius;
	}
    
    /**
     * Gets the identifier value age.
     * @return identifier age value.
     */
    public int getMaxAge() {
		return maxAge;
	}
    
    /**
     * Sets how long Context Framework could keep track of the identifier value.
     * @param maxAge maximum age of the identifier value.
     */
    public void setMaxAge(int maxAge) {
		this.maxAge = maxAge;
	}
    
    /**
     * Gets the maximum number of items that Context Framework supports
     * for a given identifier.
     * @return maximum number of identifier values.
     */
    public int getMaxItemCount() {
		return maxItemCount;
	}
    /**
     * Sets the maximum number of items that Context Framework supports
     * for a given identifier.
     * @param maxItemCount Maximum number of identifier values 
     * that can be stored by Context Framework.
     */
    public void setMaxItemCount(int maxItemCount) {
		this.maxItemCount = maxItemCount;
	}
    
    /**
     * Returns a boolean value indicating if the identifier value is encrypted.
     * @return a boolean value indicating if the identifier value is encrypted. 
     */
    public boolean isEncrypted() {
		return encrypted;
	}
    
    /**
     * Sets whether the identifier value is encrypted.
     * @param encrypted flag to set the encrypt value for this identifier.
     */
    public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}
    
    @Override
	public int describeContents() {
		// Not used.
		return 0;
	}

	/**
	 * Parcel fields have no names: this order must match readFromParcel exactly, or every later
	 * field is read from the wrong bytes.
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		// Write all data as Java Parcelable.
		p.writeString(name);
        p.writeString(description);
        p.writeString(schema);
        // Booleans go through writeValue as boxed values with a type tag, so readFromParcel must
        // use readValue for them, not readInt.
        p.writeValue(new Boolean(multiValued));
        // writeValue records null as well as the value's type, so a missing window comes back as
        // null.
        p.writeValue(timeProjectionWindow);
        p.writeInt(locationProjectionRadius);
        p.writeInt(maxAge);
        p.writeInt(maxItemCount);
        p.writeValue(new Boolean(encrypted));
	}
	
	/**
	 * Mirrors writeToParcel field for field: three strings, a boolean, the window, three ints, a
	 * boolean.
	 */
	private void readFromParcel(Parcel p) {
		// Read all data as Java Parcelable.
		name = p.readString();
        description = p.readString();
        schema = p.readString();
        // readValue returns Object; the cast restores Boolean, which is then unboxed into the
        // field.
        multiValued = (Boolean) p.readValue(Boolean.class.getClassLoader());
        timeProjectionWindow = (Duration) p.readValue(Duration.class.getClassLoader());
        locationProjectionRadius = p.readInt();
        maxAge = p.readInt();
        maxItemCount = p.readInt();
        encrypted = (Boolean) p.readValue(Boolean.class.getClassLoader());
	}

	/**
	 * Android locates the creator through this static field, so its name must stay CREATOR.
	 */
	public static final Parcelable.Creator<IdentifierInfo> CREATOR = new Parcelable.Creator<IdentifierInfo>() {
		/**
		 * Create java IdentifierInfo from Parcelable.
		 */
        public final IdentifierInfo createFromParcel(Parcel p) {
            return new IdentifierInfo(p);
        }
		/**
		 * Create java IdentifierInfo array from Parcelable.
		 */
        public final IdentifierInfo[] newArray(int size) {
            return new IdentifierInfo[size];
        }
	};
	
	/**
	 * Fields are public and the setters add no checks, so direct assignment and setters are
	 * equivalent.
	 */
	public String name;
    public String description;
    public String schema;
    public boolean multiValued;
    public Duration timeProjectionWindow;
    public int locationProjectionRadius;
    public int maxAge;
    public int maxItemCount;
    public boolean encrypted;

}
