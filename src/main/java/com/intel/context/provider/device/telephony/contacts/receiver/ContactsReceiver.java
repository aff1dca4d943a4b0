package com.intel.context.provider.device.telephony.contacts.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.intel.context.item.ContactsList;
import com.intel.context.item.contactslist.Address;
import com.intel.context.item.contactslist.Contact;
import com.intel.context.item.contactslist.ContactRelatedEvent;
import com.intel.context.item.contactslist.ContactRelationship;
import com.intel.context.item.contactslist.Email;
import com.intel.context.item.contactslist.Phone;
import com.intel.context.item.contactslist.Relationship;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.ContentQuery;
import com.intel.context.provider.device.telephony.contacts.ContactsProvider;
import com.intel.context.statemanager.itemhelpers.ItemHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The contacts broadcast listener. It should be registered with the intent
 * filter of ContactsProvider intent.
 * 
 */
public class ContactsReceiver extends BroadcastReceiver {
    /**
     * The className which is used for the log messages.
     */
    private static final String                      className                  = "com.intel.context.provider.device.t.b.a.a";
    /**
     * Key string (which is json key) for current harvested data.
     */
    private String                                   currentKey                 = null;
    /**
     * Json object of the contact being filled.
     */
    private JSONObject                               contactJson                = null;
    /**
     * Json object to fill with harvested field.
     */
    private JSONObject                               fieldJson                  = null;
    /**
     * Json array of entries (events or relationships) to fill.
     */
    private JSONArray                                listJson                   = null;
    /**
     * Json array of values stored under the current key.
     */
    private JSONArray                                valuesArray                = null;
    /**
     * The IProviderPublisher instance to publish the harvested contacts.
     */
    private IProviderPublisher                       publisher;

    /**
     * The content query instance to fetch the contacts from device.
     */
    private ContentQuery                             contentQuery;

    /**
     * Relationship constants.
     */
    @SuppressLint ( "UseSparseArrays")
    private static final HashMap<Integer, String>    relationshipLabels         = new HashMap<Integer, String> ();
    static {
        /*
         * Maps the Android relation types to relationship names.
         */
        relationshipLabels.put ( ContactsContract.CommonDataKinds.Relation.TYPE_BROTHER,
                                 "BROTHER" );
        // Only these eight relation types get a named label. Any other type, including custom
        // relations, is labelled "OTHER" in onReceive.
        relationshipLabels.put ( ContactsContract.CommonDataKinds.Relation.TYPE_CHILD,
                                 "CHILD" );
        relationshipLabels.put ( ContactsContract.CommonDataKinds.Relation.TYPE_FATHER,
                                 "FATHER" );
        relationshipLabels.put ( ContactsContract.CommonDataKinds.Relation.TYPE_MOTHER,
                                 "MOTHER" );
        relationshipLabels.put ( ContactsContract.CommonDataKinds.Relation.TYPE_FRIEND,
                                 "FRIEND" );
        relationshipLabels.put ( ContactsContract.CommonDataKinds.Relation.TYPE_SISTER,
                                 "SISTER" );
        relationshipLabels.put ( ContactsContract.CommonDataKinds.Relation.TYPE_PARENT,
                                 "PARENT" );
        relationshipLabels.put ( ContactsContract.CommonDataKinds.Relation.TYPE_SPOUSE,
                                 "SPOUSE" );
    }

    /**
     * Current version of the contacts in JSON format. It is used to compare
     * with the previous version.
     */
    private int             lastHash        = 0;
    
    /**
     * Default constructor where the publisher instance is given as parameter.
     * @param publisher the Context Store publisher instance to send the contacts to.
     * @param contentQuery the content query instance which should be used to fetch the contacts from device.
     */
    public ContactsReceiver(IProviderPublisher publisher, ContentQuery contentQuery) {
        // The publisher may be null, in which case onReceive never harvests anything.
        this.publisher = publisher;
        this.contentQuery = contentQuery;
    }

    /**
     * @see BroadcastReceiver#onReceive(Context, Intent)
     */
    @Override
    public synchronized final void onReceive(final Context context,
                                             final Intent intent) {
        // if the contacts are changed, a new update operation should be
        // started.
        if ( ContactsProvider.needsUpdate && this.publisher != null ) {
            // build the HashMap of contacts. It contains the JsonObjects for
            // all contacts where each object is a HashMap of the contact name
            // and the metadata of the contact.
            HashMap<Integer, JSONObject> contactMap = new HashMap<Integer, JSONObject> ();
            // built the contacts collections to store the contacts in the Json
            // format.
            Collection<JSONObject> contactList = null;
            // the contacts query.
            Cursor cursor = null;
            // selection over the Android Contacts database.
            String selection = null;
            // used arguments in the query.
            ArrayList<String> selectionArgsList = new ArrayList<String> ();

            // The mode picks which data rows are read. LOW_DETAILS reads phone rows,
            // MEDIUM_DETAILS adds email, and HIGH_DETAILS adds postal addresses. Each of these
            // also requires the contact to have a phone number. Any other mode string uses no
            // selection, so every data row of every contact is read, including events and
            // relations.
            if ( ContactsProvider.harvestingMode.equals ( "LOW_DETAILS" ) ) {
                // Each "?" in the selection is bound to one entry of selectionArgsList, in order.
                // The number of placeholders and arguments must stay equal when a MIME type is
                // added or removed.
                selection = ContactsContract.Data.HAS_PHONE_NUMBER + "!=0" +
                            " AND (" + ContactsContract.Data.MIMETYPE + "=?)";
                selectionArgsList.add ( ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE );
            }
            else if ( ContactsProvider.harvestingMode.equals ( "MEDIUM_DETAILS" ) ) {
                selection = ContactsContract.Data.HAS_PHONE_NUMBER + "!=0" +
                            " AND (" + ContactsContract.Data.MIMETYPE + "=?" +
                            " OR " + ContactsContract.Data.MIMETYPE + "=?)";
                selectionArgsList.add ( ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE );
                selectionArgsList.add ( ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE );
            }
            else if ( ContactsProvider.harvestingMode.equals ( "HIGH_DETAILS" ) ) {
                selection = ContactsContract.Data.HAS_PHONE_NUMBER + "!=0" +
                            " AND (" + ContactsContract.Data.MIMETYPE + "=?" +
                            " OR " + ContactsContract.Data.MIMETYPE + "=?" +
                            " OR " + ContactsContract.Data.MIMETYPE + "=?)";
                selectionArgsList.add ( ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE );
                selectionArgsList.add ( ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE );
                selectionArgsList.add ( ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE );
            }
            else { // Full details option: no selection.
            }

            // the Android Contacts database.
            cursor = this.contentQuery.query ( ContactsContract.Data.CONTENT_URI,
                                               null,
                                               selection,
                                               selectionArgsList.toArray ( new String[ selectionArgsList.size () ] ),
                                               ContactsContract.Data.CONTACT_ID + " ASC " );

            // for each harvested record, create a contact object and fill its
            // corresponding entries in the selected contacts array.
            int contactId;
            // The cursor holds one row per data item, sorted by CONTACT_ID, so a contact with two
            // numbers and an email spans three rows. Rows are merged into a single JSON object
            // through contactMap. Within a contact, the rows arrive in the order the query returns
            // them, and that order sets the order of values in each array.
            while ( cursor.moveToNext () ) {
                // reset the values array for the current iteration.
                valuesArray = null;

                // The try block is inside the loop, so a JSON error drops only the current row and
                // the harvest continues with the next one.
                try {
                    contactId = cursor
                            .getInt ( cursor
                                    .getColumnIndex ( ContactsContract.Data.CONTACT_ID ) );
                    // get the active contact object by contact id from the
                    // HashMap of contacts. if it doesn't exist in the map, it
                    // will be created.
                    contactJson = contactMap.get ( contactId );
                    // The display name is taken from the first row seen for a contact. Later rows
                    // only add fields to it.
                    if ( contactJson == null ) {
                        /*
                         * It wasn't in the HashMap. Now: Create the
                         * corresponding object for this contact id.
                         */
                        contactJson = new JSONObject ();
                        // set the name of contact.
                        contactJson
                                .put ( "name",
                                       cursor
                                               .getString ( cursor
                                                       .getColumnIndex ( ContactsContract.Data.DISPLAY_NAME ) ) );
                        contactMap
                                .put (
                                       contactId,
                                       contactJson );
                    }

                    // Each row is one data kind. The MIME type decides which branch runs, and rows
                    // of other kinds add nothing but the name.
                    if ( cursor
                            .getString (
                                         cursor
                                                 .getColumnIndex ( ContactsContract.Data.MIMETYPE ) )
                            .equals ( ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE ) ) {
                        // the contact has at least one phone number.
                        String subKey;
                        // fieldJson is the instance field that appendValue writes into. It must
                        // point at this contact's "phone" object, or a new one, before appendValue
                        // is called. The same holds for the email and address branches.
                        if ( !contactJson.has ( "phone" ) ) {
                            fieldJson = new JSONObject ();
                        } else {
                            fieldJson = contactJson
                                    .getJSONObject ( "phone" );
                        }

                        int type = cursor
                                .getInt ( cursor
                                        .getColumnIndex ( ContactsContract.CommonDataKinds.Phone.TYPE ) );
                        // Phone types other than home, mobile and work, including custom ones, are
                        // all collected under "otherPhone".
                        switch ( type ) {
                            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                subKey = "homePhone";
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                subKey = "mobilePhone";
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                subKey = "workPhone";
                                break;
                            default:
                                subKey = "otherPhone";
                                break;
                        }
                        // The result is put back under "phone" on every row. This attaches a newly
                        // created object the first time and re-puts the same object afterwards.
                        currentKey = subKey;
                        contactJson
                                .put (
                                       "phone",
                                       appendValue (
                                                     currentKey,
                                                     cursor
                                                             .getString (
                                                                          cursor
                                                                                  .getColumnIndex ( ContactsContract.CommonDataKinds.Phone.NUMBER ) ) ) );
                    }

                    else if ( cursor
                            .getString (
                                         cursor
                                                 .getColumnIndex ( ContactsContract.Data.MIMETYPE ) )
                            .equals ( ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE ) ) {
                        // the contact has at least one email address.
                        String subKey;
                        // if the previous records didn't contain an email
                        // address for the active contact, a new email address
                        // entry should be added to it, otherwise, just the new
                        // defined value should be added to the previous list.
                        if ( !contactJson.has ( "email" ) ) {
                            fieldJson = new JSONObject ();
                        } else {
                            fieldJson = contactJson
                                    .getJSONObject ( "email" );
                        }

                        // Only home and work emails get their own keys. Every other email type
                        // goes to "otherEmail".
                        int type = cursor
                                .getInt ( cursor
                                        .getColumnIndex ( ContactsContract.CommonDataKinds.Email.TYPE ) );
                        switch ( type ) {
                            case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                                subKey = "personalEmail";
                                break;
                            case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                                subKey = "workEmail";
                                break;
                            default:
                                subKey = "otherEmail";
                                break;
                        }
                        currentKey = subKey;
                        contactJson
                                .put (
                                       "email",
                                       appendValue (
                                                     currentKey,
                                                     cursor
                                                             .getString (
                                                                          cursor
                                                                                  .getColumnIndex ( ContactsContract.CommonDataKinds.Email.DATA ) ) ) );
                    }

                    else if ( cursor
                            .getString (
                                         cursor
                                                 .getColumnIndex ( ContactsContract.Data.MIMETYPE ) )
                            .equals ( ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE ) ) {
                        // the contact has at least one address.
                        String subKey;
                        // if the previous records didn't contain an address for
                        // the active contact, a new address entry should be
                        // added to it, otherwise, just the new defined value
                        // should be added to the previous list.
                        if ( !contactJson.has ( "address" ) ) {
                            fieldJson = new JSONObject ();
                        } else {
                            fieldJson = contactJson
                                    .getJSONObject ( "address" );
                        }

                        // Postal types other than home and work go to "otherAddress".
                        int type = cursor
                                .getInt ( cursor
                                        .getColumnIndex ( ContactsContract.CommonDataKinds.StructuredPostal.TYPE ) );
                        switch ( type ) {
                            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
                                subKey = "homeAddress";
                                break;
                            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
                                subKey = "workAddress";
                                break;
                            default:
                                subKey = "otherAddress";
                                break;
                        }
                        currentKey = subKey;
                        contactJson
                                .put (
                                       "address",
                                       appendValue (
                                                     currentKey,
                                                     cursor
                                                             .getString (
                                                                          cursor
                                                                                  .getColumnIndex ( ContactsContract.CommonDataKinds.StructuredPostal.DATA ) ) ) );
                    }

                    else if ( cursor
                            .getString (
                                         cursor
                                                 .getColumnIndex ( ContactsContract.Data.MIMETYPE ) )
                            .equals ( ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE ) ) {
                        String subKey;
                        // if the previous records didn't contain an event for
                        // the active contact, a new event entry should be
                        // added to it, otherwise, just the new defined value
                        // should be added to the previous list.
                        if ( !contactJson.has ( "events" ) ) {
                            // listJson is the instance field that appendEntry adds to. It must be
                            // this contact's "events" array, or a new one, before appendEntry is
                            // called.
                            listJson = new JSONArray ();
                        } else {
                            listJson = contactJson
                                    .getJSONArray ( "events" );
                        }

                        int type = cursor
                                .getInt ( cursor
                                        .getColumnIndex ( ContactsContract.CommonDataKinds.Event.TYPE ) );
                        switch ( type ) {
                            case ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY:
                                subKey = "birthdayEvent";
                                break;
                            case ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY:
                                subKey = "aniversaryEvent";
                                break;
                            // Custom events are named by the user-entered LABEL column instead of
                            // a fixed key.
                            case ContactsContract.CommonDataKinds.BaseTypes.TYPE_CUSTOM:
                                subKey = cursor
                                        .getString ( cursor
                                                .getColumnIndex ( ContactsContract.CommonDataKinds.Event.LABEL ) );
                                break;
                            default:
                                subKey = "otherEvent";
                                break;
                        }
                        currentKey = subKey;
                        contactJson
                                .put (
                                       "events",
                                       appendEntry (
                                                     currentKey,
                                                     cursor
                                                             .getString (
                                                                          cursor
                                                                                  .getColumnIndex ( ContactsContract.CommonDataKinds.Event.START_DATE ) ),
                                                     "date" ) );
                    }

                    else if ( cursor
                            .getString (
                                         cursor
                                                 .getColumnIndex ( ContactsContract.Data.MIMETYPE ) )
                            .equals ( ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE ) ) {
                        String subKey;
                        // if the previous records didn't contain a relationship
                        // for the active contact, a new entry should be added
                        // to it, otherwise, just the new defined value
                        // should be added to the previous list.
                        if ( !contactJson.has ( "relationships" ) ) {
                            // listJson is switched to this contact's "relationships" array here.
                            // It may still hold the events array from an earlier row, so it is
                            // reassigned before appendEntry.
                            listJson = new JSONArray ();
                        } else {
                            listJson = contactJson
                                    .getJSONArray ( "relationships" );
                        }

                        int type = cursor
                                .getInt ( cursor
                                        .getColumnIndex ( ContactsContract.CommonDataKinds.Relation.TYPE ) );

                        // Relation types missing from relationshipLabels fall back to "OTHER".
                        // buildContacts later turns these labels into Relationship values.
                        subKey = relationshipLabels.get ( type );
                        if ( subKey == null ) {
                            subKey = "OTHER";
                        }

                        currentKey = subKey;
                        contactJson
                                .put (
                                       "relationships",
                                       appendEntry (
                                                     currentKey,
                                                     cursor
                                                             .getString (
                                                                          cursor
                                                                                  .getColumnIndex ( ContactsContract.CommonDataKinds.Relation.NAME ) ),
                                                     "relationship" ) );
                    }
                    // add the contact JSON to the contactMap
                    contactMap
                            .put (
                                   cursor
                                           .getInt ( cursor
                                                   .getColumnIndex ( ContactsContract.Data.CONTACT_ID ) ),
                                   contactJson );

                } catch ( JSONException jE ) {
                    // The error is only logged. The row is skipped and the contact keeps whatever
                    // earlier rows added.
                    Log.e ( ContactsReceiver.className,
                            "JSON error" );
                }
            }
            // The cursor is closed only after the loop has read every row.
            cursor.close ();

            // build List of contacts.
            contactList = contactMap.values ();

            // contactMap has no defined iteration order, so the order of contacts in the published
            // list is not guaranteed.
            List<Contact> contacts = ContactsReceiver
                    .buildContacts ( contactList );

            // Create the contacts state item.
            ContactsList contactMgp = new ContactsList ( contacts );

            /*
             * Publish the new state.
             * Update the publisher if and only if the harvested contact set has
             * changed.
             */
            int currentHash = ItemHelper
                    .getStateValue ( contactMgp ).hashCode ();
            // lastHash starts at 0, so the first harvest of a receiver is published unless its
            // hash happens to be 0.
            if ( lastHash != currentHash ) {
                publisher.updateState ( contactMgp );

                // needsUpdate is cleared only after a publish. If the hash is unchanged the flag
                // stays set, and the next alarm harvests again.
                ContactsProvider.needsUpdate = false;
                lastHash = currentHash;
            }
        }
    }

    /**
     * Append value inside field json object.
     * @param key
     *      Key of value.
     * @param value
     *      Value stored.
     * @return the modified field json object
     * @throws JSONException in case of error when JSON struct construction
     */
    private JSONObject appendValue(final String key, final Object value)
            throws JSONException {
        // Each key holds a JSON array of all values of that type. For example, two mobile numbers
        // on one contact give {"mobilePhone": ["<first>", "<second>"]} after the second call.
        if ( fieldJson.has ( key ) ) {
            /*
             * Another value for the same key already exist.
             * Create only the new value and add it to the previous one.
             */
            valuesArray = fieldJson.getJSONArray ( key );
            // JSONArray.put adds the value to the array already stored in fieldJson, so the put
            // below stores the same array again.
            valuesArray.put ( value );
        } else {
            /*
             * No other parameters exist.
             * Create a new one and add it to the previous one.
             */
            valuesArray = new JSONArray ()
                    .put ( value );
        }

        fieldJson.put ( key, valuesArray );

        // The same fieldJson instance is returned so the caller can store it under the field's key
        // in contactJson.
        return fieldJson;
    }

    /**
     * Append a new entry to the list json array.
     * @param key
     *      Key of value.
     * @param elementValue
     *      Value stored by element.
     * @param fieldName
     *      Element field name.
     * @return the modified list json array
     * @throws JSONException in case of error when JSON struct construction
     */
    private JSONArray appendEntry(final String key,
                                  final Object elementValue,
                                  final String fieldName)
            throws JSONException {
        JSONObject entry = new JSONObject ();
        // Relationship entries store the related person's name under "name" and the label under
        // "relationship". Event entries do the reverse, storing the label under "name" and the
        // date under "date". buildContacts reads the entries back with this same layout.
        if ( fieldName.equalsIgnoreCase ( "relationship" ) ) {
            entry.put ( "name", elementValue );
            entry.put ( fieldName, key );
        } else {
            entry.put ( "name", key );
            entry.put ( fieldName, elementValue );
        }
        // The entry is added to the array currently held in listJson, which the caller must have
        // selected.
        listJson.put ( entry );

        return listJson;
    }

    /**
     * Build contact list.
     * @param contactList
     *      Contact list in json.
     * @return list of {@link Contact} items.
     */
    private static List<Contact> buildContacts(final Collection<JSONObject> contactList) {
        List<Contact> contacts = new ArrayList<Contact> ();

        // Each JSON object (that is actually from a Map) is a single
        // contact.
        for ( JSONObject contactMap : contactList ) {
            // The try block is inside the loop, so a JSON error, such as a contact without a
            // name, drops only that contact and the build goes on with the next one.
            try {
                // Contact name.
                String name = contactMap
                        .getString ( "name" );

                // Address
                Address address = new Address ();
                // The lists are created for every contact, but they are attached to the Address
                // only when the contact has an "address" object. Otherwise the contact keeps a new
                // Address with nothing set.
                List<String> homeAddresses = new ArrayList<String> ();
                List<String> workAddresses = new ArrayList<String> ();
                List<String> otherAddresses = new ArrayList<String> ();
                if ( contactMap.has ( "address" ) ) {
                    JSONObject addresses = contactMap
                            .getJSONObject ( "address" );
                    if ( addresses.has ( "homeAddress" ) ) {
                        // Each key read here matches a subKey written by onReceive. Renaming a key
                        // in one place without the other silently drops those values.
                        for ( int j = 0; j < addresses
                                .getJSONArray ( "homeAddress" ).length (); j++ ) {
                            homeAddresses.add ( addresses
                                    .getJSONArray (
                                                    "homeAddress" )
                                    .getString ( j ) );
                        }
                    }
                    if ( addresses.has ( "workAddress" ) ) {
                        for ( int j = 0; j < addresses
                                .getJSONArray ( "workAddress" ).length (); j++ ) {
                            workAddresses.add ( addresses
                                    .getJSONArray (
                                                    "workAddress" )
                                    .getString ( j ) );
                        }
                    }
                    if ( addresses.has ( "otherAddress" ) ) {
                        for ( int j = 0; j < addresses
                                .getJSONArray ( "otherAddress" ).length (); j++ ) {
                            otherAddresses.add ( addresses
                                    .getJSONArray (
                                                    "otherAddress" )
                                    .getString ( j ) );
                        }
                    }

                    address.setHomeAddress ( homeAddresses );
                    address.setOtherAddress ( otherAddresses );
                    address.setWorkAddress ( workAddresses );
                }

                // Email
                Email email = new Email ();
                List<String> personalEmails = new ArrayList<String> ();
                List<String> workEmails = new ArrayList<String> ();
                List<String> otherEmails = new ArrayList<String> ();
                if ( contactMap.has ( "email" ) ) {
                    JSONObject emails = contactMap
                            .getJSONObject ( "email" );

                    if ( emails.has ( "personalEmail" ) ) {
                        for ( int j = 0; j < emails
                                .getJSONArray ( "personalEmail" ).length (); j++ ) {
                            personalEmails
                                    .add ( emails
                                            .getJSONArray (
                                                            "personalEmail" )
                                            .getString ( j ) );
                        }
                    }
                    if ( emails.has ( "workEmail" ) ) {
                        for ( int j = 0; j < emails
                                .getJSONArray ( "workEmail" ).length (); j++ ) {
                            workEmails
                                    .add ( emails
                                            .getJSONArray (
                                                            "workEmail" )
                                            .getString ( j ) );
                        }
                    }
                    if ( emails.has ( "otherEmail" ) ) {
                        for ( int j = 0; j < emails
                                .getJSONArray ( "otherEmail" ).length (); j++ ) {
                            otherEmails
                                    .add ( emails
                                            .getJSONArray (
                                                            "otherEmail" )
                                            .getString ( j ) );
                        }
                    }
                    email.setOtherEmail ( otherEmails );
                    email.setPersonalEmail ( personalEmails );
                    email.setWorkEmail ( workEmails );
                }

                // Event
                List<ContactRelatedEvent> statemanagerEvents = new ArrayList<ContactRelatedEvent> ();
                if ( contactMap.has ( "events" ) ) {
                    JSONArray events = contactMap
                            .getJSONArray ( "events" );
                    // An event without a "date" or "name" field is still added, with null in that
                    // field.
                    for ( int evt = 0; evt < events.length (); evt++ ) {
                        String date = events.getJSONObject (
                                                             evt )
                                .has ( "date" )
                            ? events.getJSONObject (
                                                     evt )
                                    .getString ( "date" )
                            : null;
                        String eventName = events
                                .getJSONObject ( evt )
                                .has ( "name" )
                            ? events.getJSONObject ( evt )
                                    .getString ( "name" )
                            : null;

                        ContactRelatedEvent statemanagerEvent = new ContactRelatedEvent ();
                        statemanagerEvent.setDate ( date );
                        statemanagerEvent.setName ( eventName );

                        statemanagerEvents.add ( statemanagerEvent );
                    }
                }

                // Phone number
                Phone phone = new Phone ();
                List<String> homePhones = new ArrayList<String> ();
                List<String> mobilePhones = new ArrayList<String> ();
                List<String> workPhones = new ArrayList<String> ();
                List<String> otherPhones = new ArrayList<String> ();
                // As with addresses and emails, the Phone lists are set only when the contact has
                // a "phone" object.
                if ( contactMap.has ( "phone" ) ) {
                    JSONObject phones = contactMap
                            .getJSONObject ( "phone" );

                    if ( phones.has ( "homePhone" ) ) {
                        for ( int j = 0; j < phones.getJSONArray (
                                                                   "homePhone" )
                                .length (); j++ ) {
                            homePhones.add ( phones
                                    .getJSONArray (
                                                    "homePhone" )
                                    .getString ( j ) );
                        }
                    }
                    if ( phones.has ( "mobilePhone" ) ) {
                        for ( int j = 0; j < phones
                                .getJSONArray ( "mobilePhone" ).length (); j++ ) {
                            mobilePhones
                                    .add ( phones
                                            .getJSONArray (
                                                            "mobilePhone" )
                                            .getString ( j ) );
                        }
                    }
                    if ( phones.has ( "workPhone" ) ) {
                        for ( int j = 0; j < phones
                                .getJSONArray ( "workPhone" ).length (); j++ ) {
                            workPhones
                                    .add ( phones
                                            .getJSONArray (
                                                            "workPhone" )
                                            .getString ( j ) );
                        }
                    }
                    if ( phones.has ( "otherPhone" ) ) {
                        for ( int j = 0; j < phones
                                .getJSONArray ( "otherPhone" ).length (); j++ ) {
                            otherPhones
                                    .add ( phones
                                            .getJSONArray (
                                                            "otherPhone" )
                                            .getString ( j ) );
                        }
                    }

                    phone.setHomePhone ( homePhones );
                    phone.setMobilePhone ( mobilePhones );
                    phone.setOtherPhone ( otherPhones );
                    phone.setWorkPhone ( workPhones );
                }

                // Relationship
                List<ContactRelationship> statemanagerRelationships = new ArrayList<ContactRelationship> ();
                if ( contactMap.has ( "relationships" ) ) {
                    JSONArray relationships = contactMap
                            .getJSONArray ( "relationships" );
                    // Each entry holds the related person's name under "name" and the label under
                    // "relationship", as written by appendEntry.
                    for ( int rel = 0; rel < relationships.length (); rel++ ) {
                        String relatedName = relationships
                                .getJSONObject ( rel )
                                .has ( "name" )
                            ? relationships.getJSONObject ( rel )
                                    .getString ( "name" )
                            : null;
                        String relationshipName = relationships
                                .getJSONObject ( rel )
                                .has ( "relationship" )
                            ? relationships.getJSONObject ( rel )
                                    .getString ( "relationship" )
                            : null;

                        ContactRelationship statemanagerRelationship = new ContactRelationship ();
                        statemanagerRelationship.setName ( relatedName );
                        // The label is one of the relationshipLabels names or "OTHER", and it is
                        // turned into a Relationship constant by name.
                        statemanagerRelationship.setRelationship ( Relationship
                                .valueOf ( relationshipName ) );

                        statemanagerRelationships
                                .add ( statemanagerRelationship );
                    }
                }

                // Full Contact.
                Contact contact = new Contact ( name );
                contact.setAddress ( address );
                contact.setEmail ( email );
                contact.setEvents ( statemanagerEvents );
                contact.setPhone ( phone );
                contact.setRelationships ( statemanagerRelationships );

                // add the contact to the ArrayList.
                contacts.add ( contact );
            } catch ( JSONException jE ) {
                Log.e ( ContactsReceiver.className,
                        "JSON error" );
            }
        }

        // The list may be empty, for example when no rows matched the selection. It still becomes
        // a ContactsList and goes through the hash comparison.
        return contacts;
    }
}
