package com.intel.context.item.contactslist;

import com.google.gson.annotations.SerializedName;

/**
 * A dated event of a contact, e.g. a birthday.
 */
public class ContactRelatedEvent {

    @SerializedName("name")
    private String mName;

    @SerializedName("date")
    private String mDate;

    public final void setName(String name) {
        mName = name;
    }

    public final void setDate(String date) {
        mDate = date;
    }
}
