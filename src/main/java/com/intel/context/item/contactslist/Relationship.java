package com.intel.context.item.contactslist;

/**
 * Relationship of a contact.
 */
public enum Relationship {
    BROTHER,
    CHILD,
    FATHER,
    MOTHER,
    FRIEND,
    SISTER,
    PARENT,
    SPOUSE,
    OTHER
}
