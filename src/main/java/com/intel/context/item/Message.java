/*
 * Item holding the contact that an exchange of messages belongs to, plus three LastMessages
 * snapshots. The constructor fills those four values. The contact name is set afterwards and stays
 * null until setContactName runs.
 */
package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.message.ContactInfo;
import com.intel.context.item.message.LastMessages;

/**
 * Last messages exchanged with a contact: sent, received and unread.
 */
public final class Message extends Item {

    @SerializedName("contactInfo")
    private ContactInfo mContactInfo;

    @SerializedName("lastSent")
    private LastMessages mLastSent;

    @SerializedName("lastReceived")
    private LastMessages mLastReceived;

    @SerializedName("lastUnread")
    private LastMessages mLastUnread;

    @SerializedName("contactName")
    private String mContactName;

    /**
     * Arguments come in the order sent, received, unread. All three share the LastMessages type,
     * so swapped arguments still compile and land under the wrong JSON key.
     */
    public Message(ContactInfo contactInfo, LastMessages lastSent, LastMessages lastReceived, LastMessages lastUnread) {
        mContactInfo = contactInfo;
        mLastSent = lastSent;
        mLastReceived = lastReceived;
        mLastUnread = lastUnread;
    }

    public final void setContactName(String contactName) {
        mContactName = contactName;
    }

    /**
     * @see ContextType#MESSAGE
     */
    @Override
    public final String getContextType() {
        return ContextType.MESSAGE.getIdentifier();
    }
}
