/*
 * Pairs the name of a related person with a Relationship value. There are no constructor
 * arguments, so both fields start null and are filled only by their setters.
 */
package com.intel.context.item.contactslist;

import com.google.gson.annotations.SerializedName;

/**
 * A person related to a contact, and how.
 */
public class ContactRelationship {

    @SerializedName("name")
    private String mName;

    @SerializedName("relationship")
    private Relationship mRelationship;

    public final void setName(String name) {
        mName = name;
    }

    public final void setRelationship(Relationship relationship) {
        mRelationship = relationship;
    }
}
