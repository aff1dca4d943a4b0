/*
 * One address-book entry. The constructor fixes the name, while address, e-mail, phone, events and
 * relationships are attached afterwards through setters and stay null until then. Gson nests each
 * holder object and list under the key on its field.
 */
package com.intel.context.item.contactslist;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A contact of the address book, element of the ContactsList item.
 */
public class Contact {

    @SerializedName("name")
    private String mName;

    @SerializedName("address")
    private Address mAddress;

    @SerializedName("email")
    private Email mEmail;

    @SerializedName("phone")
    private Phone mPhone;

    @SerializedName("events")
    private List<ContactRelatedEvent> mEvents;

    @SerializedName("relationships")
    private List<ContactRelationship> mRelationships;

    /**
     * The name is the only value a contact gets at creation. It is stored as given, so it may be
     * null.
     */
    public Contact(String name) {
        mName = name;
    }

    public final void setAddress(Address address) {
        mAddress = address;
    }

    public final void setEmail(Email email) {
        mEmail = email;
    }

    public final void setPhone(Phone phone) {
        mPhone = phone;
    }

    public final void setEvents(List<ContactRelatedEvent> events) {
        mEvents = events;
    }

    public final void setRelationships(List<ContactRelationship> relationships) {
        mRelationships = relationships;
    }
}
