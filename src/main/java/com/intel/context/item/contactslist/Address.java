/*
 * Holder for a contact's postal addresses, with one list of strings per kind. Each list is filled
 * by its own setter and stays null when never set. Gson writes each list under the key on its
 * field.
 */
package com.intel.context.item.contactslist;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Postal addresses of a contact, by kind.
 */
public class Address {

    @SerializedName("homeAddress")
    private List<String> mHomeAddress;

    @SerializedName("workAddress")
    private List<String> mWorkAddress;

    @SerializedName("otherAddress")
    private List<String> mOtherAddress;

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public final void setHomeAddress(List<String> homeAddress) {
        mHomeAddress = homeAddress;
    }

    public final void setWorkAddress(List<String> workAddress) {
        mWorkAddress = workAddress;
    }

    public final void setOtherAddress(List<String> otherAddress) {
        mOtherAddress = otherAddress;
    }
}
