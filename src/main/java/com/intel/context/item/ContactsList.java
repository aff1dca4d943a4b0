package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.contactslist.Contact;

import java.util.List;

/**
 * An instance of this class represents contact list item.
 * <p>
 * ContactsList class is a state item and need a list of
 * {@link com.intel.context.item.contactslist.Contact} to be created.
 * 
 * @see Contact
 */
public final class ContactsList extends Item {

	@SerializedName("contacts")
	private List<Contact> mContacts;

	/**
	 * Initializes a newly created ContactsList object so that it represents the
	 * specified list of contacts.
	 * 
	 * @param contacts
	 *            the list of object {@link Contact} to set. Using null value
	 *            returns exception {@link IllegalArgumentException}.
	 * 
	 * @exception IllegalArgumentException
	 *                Throws the exception if the argument 'contacts' is null.
	 */
	public ContactsList(List<Contact> contacts) {
		setContacts(contacts);
	}

	/**
	 * @return the list of contacts of a ContactsList object.
	 */
	public final List<Contact> getContacts() {
		// Returns the held list itself, never null once constructed, since both the constructor
		// and setter reject null.
		return mContacts;
	}

	/**
	 * Set the list of contacts for the ContactsList object.
	 * 
	 * @param contacts
	 *            the list of object {@link Contact} to set. Using null value
	 *            returns exception {@link IllegalArgumentException}.
	 * 
	 * @exception IllegalArgumentException
	 *                Throws the exception if the argument 'contacts' is null.
	 */
	public final void setContacts(List<Contact> contacts) {
		// Only null is rejected; an empty contacts list is accepted.
		if (contacts == null) {
			throw new IllegalArgumentException("ContactsList 'contacts' parameter can not be null");
		}
		// Stored by reference, not copied, so edits to the caller's list show through.
		mContacts = contacts;
	}

	/**
	 * @see ContextType#CONTACTS
	 */
	@Override
	public final String getContextType() {
		return ContextType.CONTACTS.getIdentifier();
	}
}
