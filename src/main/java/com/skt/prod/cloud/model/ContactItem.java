package com.skt.prod.cloud.model;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.skt.prod.cloud.model.share.UniqueContactData;

import app.util2.PhoneNumbers;

/**
 * One entry of the contact pickers: a name and one way to reach the person, a mobile number
 * (isMdn) or an e-mail address. Equality is that of UniqueContactData: the same normalized
 * number, or the same address ignoring case.
 */
public class ContactItem extends UniqueContactData {

    /** Where the entry comes from. */
    public enum Type {
        /** A contact of the phone's address book, or one the user typed. */
        NORMAL,
        /** A contact the user invited recently. */
        RECENT
    }

    public final Type type;
    /** The person's name; "" when unknown. */
    public final String name;
    /** The mobile number or the e-mail address. */
    public final String contact;
    /** True when contact is a mobile number, false when it is an e-mail address. */
    public final boolean isMdn;

    /** False while the entry cannot be chosen (it is already a member, for example). */
    public boolean enabled = true;

    /** The name as the list shows and searches it: the name, or the contact when there is none. */
    public final String displayName;
    /** The contact as the list shows and searches it. */
    public final String displayValue;

    /** The name with the search match marked, while a search shows this entry; null otherwise. */
    public CharSequence highlightedName;
    /** The contact with the search match marked, while a search shows this entry; null otherwise. */
    public CharSequence highlightedValue;

    public ContactItem(Type type, String name, String contact, boolean isMdn) {
        super(name, contact, isMdn);
        this.type = type;
        this.name = name == null ? "" : name;
        this.contact = contact;
        this.isMdn = isMdn;
        this.displayName = this.name.length() == 0 ? contact : this.name;
        this.displayValue = isMdn ? PhoneNumbers.formatPhoneNumber(contact) : contact;
    }

    /**
     * Reads the current row of a ContactsContract.Data cursor with display_name, mimetype and
     * data1 columns; null when the row is neither a phone number nor an e-mail address, or has
     * no value.
     */
    public static ContactItem fromCursor(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME));
        String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE));
        String value = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA1));
        if (value == null || value.length() == 0) {
            return null;
        }
        if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
            return new ContactItem(Type.NORMAL, name, value, true);
        }
        if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
            return new ContactItem(Type.NORMAL, name, value, false);
        }
        return null;
    }

    public Type getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /** What to show when the name is empty: the contact. */
    public String getFallbackName() {
        return displayValue;
    }

    public String getContact() {
        return contact;
    }

    /** The normalized mobile number, or null for an e-mail entry. */
    public String getMdn() {
        return isMdn ? PhoneNumbers.normalizeNumber(contact) : null;
    }

    /** The e-mail address, or null for a mobile number entry. */
    public String getEmail() {
        return isMdn ? null : contact;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setHighlightedName(CharSequence highlightedName) {
        this.highlightedName = highlightedName;
    }

    public void setHighlightedValue(CharSequence highlightedValue) {
        this.highlightedValue = highlightedValue;
    }

    @Override
    public String toString() {
        return "ContactItem{" + type + ", " + name + ", " + contact + "}";
    }
}
