package com.cysanix.clink.libraries.contacts;

import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Provider URIs read by the contacts exporter.
 */
public class ContactsConstants {

	public static final Uri CONTACTS_URI = ContactsContract.Contacts.CONTENT_URI;

	public static final Uri RAW_CONTACTS_URI = ContactsContract.RawContacts.CONTENT_URI;

	public static final Uri DATA_URI = ContactsContract.Data.CONTENT_URI;
}
