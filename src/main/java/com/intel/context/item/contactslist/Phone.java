/*
 * Holder for a contact's phone numbers in four lists by kind: home, mobile, work and other. Each
 * list comes from its own setter, stays null until set and is serialized under the key on its
 * field.
 */
package com.intel.context.item.contactslist;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Phone numbers of a contact, by kind.
 */
public class Phone {

    @SerializedName("homePhone")
    private List<String> mHomePhone;

    @SerializedName("mobilePhone")
    private List<String> mMobilePhone;

    @SerializedName("workPhone")
    private List<String> mWorkPhone;

    @SerializedName("otherPhone")
    private List<String> mOtherPhone;

    /**
     * Keeps the caller's list itself, so later edits to that list show up in the contact.
     */
    public final void setHomePhone(List<String> homePhone) {
        mHomePhone = homePhone;
    }

    public final void setMobilePhone(List<String> mobilePhone) {
        mMobilePhone = mobilePhone;
    }

    public final void setWorkPhone(List<String> workPhone) {
        mWorkPhone = workPhone;
    }

    public final void setOtherPhone(List<String> otherPhone) {
        mOtherPhone = otherPhone;
    }
}
