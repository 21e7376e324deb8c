package com.cysanix.clink.api.defaultsms.kitkat.message.packages.message.mms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.HashMap;

import app.base.AppContext;

/**
 * A phone number with the name the address book gives it. Looked-up contacts are kept in
 * {@link #cache}, keyed by number.
 */
public class Contact {
    public static final ContactsCache cache = new ContactsCache();

    private static Context appContext;

    public final String number;
    private final String name;

    private Contact(String number, String name) {
        this.number = number;
        this.name = name;
    }

    /** Binds the cache to the application and empties it. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        cache.clear();
    }

    /** The address book name, or the number itself when the number has no contact. */
    public String getDisplayName() {
        return TextUtils.isEmpty(name) ? number : name;
    }

    public static class ContactsCache {
        private final HashMap<String, Contact> contacts = new HashMap<>();

        /**
         * The contact for a number. isMe is kept for callers' signature; with canBlock false only
         * a cached contact is returned (or null), otherwise the address book is queried now.
         */
        public synchronized Contact get(String number, boolean isMe, boolean canBlock) {
            Contact contact = contacts.get(number);
            if (contact != null || !canBlock) {
                return contact;
            }
            contact = new Contact(number, lookupName(number));
            contacts.put(number, contact);
            return contact;
        }

        synchronized void clear() {
            contacts.clear();
        }

        private static String lookupName(String number) {
            Context context = appContext != null ? appContext : AppContext.getInstance();
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (SecurityException e) {
                // No contacts permission: the number stands for itself.
            }
            return null;
        }
    }
}
