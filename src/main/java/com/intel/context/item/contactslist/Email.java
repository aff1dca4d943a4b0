/*
 * Holder for a contact's e-mail addresses in three lists by kind. Each list is set by its own
 * setter and is null until then. Gson writes them under "personalEmail", "workEmail" and
 * "otherEmail".
 */
package com.intel.context.item.contactslist;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * E-mail addresses of a contact, by kind.
 */
public class Email {

    @SerializedName("personalEmail")
    private List<String> mPersonalEmail;

    @SerializedName("workEmail")
    private List<String> mWorkEmail;

    @SerializedName("otherEmail")
    private List<String> mOtherEmail;

    /**
     * The list is stored by reference, not copied.
     */
    public final void setPersonalEmail(List<String> personalEmail) {
        mPersonalEmail = personalEmail;
    }

    public final void setWorkEmail(List<String> workEmail) {
        mWorkEmail = workEmail;
    }

    public final void setOtherEmail(List<String> otherEmail) {
        mOtherEmail = otherEmail;
    }
}
