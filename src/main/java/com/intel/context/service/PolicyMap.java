package com.intel.context.service;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Set;

/**
 * Policy structure that enables clients to add various kinds of policies to a {@link com.intel.context.service.ContextFramework} call.
 */

public class PolicyMap implements Parcelable {
    
    /**
     * Creates an empty policy map.
     */
	public PolicyMap() {
        // Backing store for the policies; get reads each key as a string ArrayList.
        policyBundle = new Bundle();
	}
	
	/**
	 * Copy constructor.
	 * @param policy
	 */
	public PolicyMap(PolicyMap policy) {
	    // A new Bundle, so erase or clear on the copy does not remove keys from the original.
	    policyBundle = new Bundle(policy.policyBundle);
    }
	
	/**
	 * Gets the current size of the map in keys/values.
	 * @return current size of the map in keys/values.
	 */
	public int size() {
	    return policyBundle.size();
	}
	
	/**
	 * True if this map contains no entries.
	 * @return True if this map contains no entries.
	 */
	public boolean empty() {
	    return policyBundle.isEmpty();
	}
	
	/**
	 * Removes an entry from the map with target key.
	 * @param key - the key we want to remove.
	 */
	public void erase(String key) {
	    policyBundle.remove(key);
	}
	
	/**
	 * Clears the whole contents of the policy map.
	 */
	public void clear() {
	    policyBundle.clear();
	}
	
	/**
	 * Returns true if given key is present in this map.
	 * @param key - key to look for.
	 * @return true if given key is present in this map.
	 */
	public boolean containsKey(String key) {
	    return policyBundle.containsKey(key);
	}
	
	/**
	 * Returns a set containing the keys in this mapping.
	 * @return a set containing the keys in this mapping.
	 */
	public Set<String> getKeys() {
	    return policyBundle.keySet();
	}
	
	/**
	 * Returns a list of values stored with the target key.
	 * @param key - key to look for.
	 * @return Returns a list of values stored with the target key.
	 */
	public List<String> get(String key) {
	    // Returns null when the key is absent or its value is not a string ArrayList.
	    return policyBundle.getStringArrayList(key);
	}
	
    @Override
	public int describeContents() {
		// This is not used.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		// Write all data as Parcelable.
		p.writeBundle(policyBundle);
	}
	
	// Make PolicyMap accessible as Java Parcelable.
	public PolicyMap(Parcel p) {
		// Public as well as used by CREATOR; the whole map travels as one Bundle.
		readFromParcel(p);
	}

	/**
	 * No class loader is passed, which the string lists read by get do not need.
	 */
	private void readFromParcel(Parcel p) {
		// Read all data as Parcelable.
		policyBundle = p.readBundle();
	}

	public static final Parcelable.Creator<PolicyMap> CREATOR = new Parcelable.Creator<PolicyMap>() {
		
		/**
		 * Create java PolicyMap from the Parcel p.
		 * @param p - the Parcel to use.
		 * @return a java PolicyMap object.
		 */
		public final PolicyMap createFromParcel(Parcel p) {
			return new PolicyMap(p);
		}

		/**
		 * Create a Java PolicyMap array of the given size.
		 * @param size - size of the array to create.
		 * @return a Java PolicyMap array.
		 */
		public final PolicyMap[] newArray(int size) {
			return new PolicyMap[size];
		}
	};
	
	private Bundle policyBundle;

    /**
     * Two maps are equal when their bundles print the same toString text.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }

        if (!(other instanceof PolicyMap)) {
            return false;
        }
        
        PolicyMap p = (PolicyMap)other;
        if (this.policyBundle.toString() == null) {
            if (p.policyBundle.toString() != null) {
                return false;
            }
        } else {
            if (!this.policyBundle.toString().equals(
                    p.policyBundle.toString())) {
                return false;
            }
        }

        return true;
    }
    
    /**
     * A null bundle hashes to 31; otherwise the result is 31 plus the hash of the bundle's toString
     * text, wrapping on int overflow.
     */
    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 0;
        result = PRIME
                + ((policyBundle == null) ? 0 : policyBundle.toString().hashCode());
        return result;
    }
}
