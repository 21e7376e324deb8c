package app.phonedata.restore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.HashSet;
import java.util.Set;

/**
 * The host's address book, as the platform's contacts provider keeps it: contacts, their raw contacts
 * and data rows (read through a view that adds each row's contact id and name), groups and settings,
 * in an in-memory SQLite database. A raw contact inserted makes its contact; deleting a contact
 * deletes its raw contacts and data.
 */
public class HostContactsProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        StringBuilder data = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i).append(" TEXT");
        }
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, starred INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT,"
                + " account_type TEXT, deleted INTEGER DEFAULT 0, starred INTEGER DEFAULT 0, aggregation_mode INTEGER)");
        db.execSQL("CREATE TABLE data_rows (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                + " is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0, data_version INTEGER DEFAULT 0" + data + ")");
        db.execSQL("CREATE VIEW data AS SELECT d.*, r.contact_id AS contact_id, c.display_name AS display_name FROM data_rows d"
                + " JOIN raw_contacts r ON d.raw_contact_id = r._id LEFT JOIN contacts c ON c._id = r.contact_id");
        db.execSQL("CREATE TABLE grps (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, system_id TEXT, deleted INTEGER DEFAULT 0,"
                + " account_name TEXT, account_type TEXT, group_visible INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE settings (account_name TEXT, account_type TEXT)");
        return true;
    }

    /** The table of a provider address ("groups" is a word of SQL: its table is grps). */
    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        return table.equals("groups") ? "grps" : table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return db.query(table(uri), projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        ContentValues row = known(table.equals("data") ? "data_rows" : table, values);
        long id;
        if (table.equals("raw_contacts")) {
            row.put("contact_id", db.insert("contacts", "display_name", new ContentValues()));
            id = db.insert("raw_contacts", null, row);
        } else if (table.equals("data")) {
            id = db.insert("data_rows", null, row);
            if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString("mimetype"))) {
                db.execSQL("UPDATE contacts SET display_name = ? WHERE _id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)",
                        new Object[] {row.getAsString("data1"), row.getAsLong("raw_contact_id")});
            }
        } else {
            id = db.insert(table, null, row);
        }
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    /** The values of the table's own columns (the platform ignores the others a client may send). */
    private ContentValues known(String table, ContentValues values) {
        Set<String> columns = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                columns.add(c.getString(1));
            }
        }
        ContentValues row = new ContentValues();
        for (String key : values.keySet()) {
            if (columns.contains(key)) {
                row.put(key, values.getAsString(key));
            }
        }
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        if (table(uri).equals("contacts") && uri.getPathSegments().size() > 1) {
            String id = uri.getPathSegments().get(1);
            db.delete("data_rows", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id = ?)", new String[] {id});
            db.delete("raw_contacts", "contact_id = ?", new String[] {id});
            return db.delete("contacts", "_id = ?", new String[] {id});
        }
        return db.delete(table(uri).equals("data") ? "data_rows" : table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Adds a contact with a name and a mobile number, as the contacts app saves one. */
    public void addContact(String name, String number) {
        ContentValues raw = new ContentValues();
        raw.put("account_type", "local");
        long rawId = Long.parseLong(insert(ContactsContract.RawContacts.CONTENT_URI, raw).getLastPathSegment());
        ContentValues nameRow = new ContentValues();
        nameRow.put("raw_contact_id", rawId);
        nameRow.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        nameRow.put("data1", name);
        nameRow.put("data2", name);
        insert(ContactsContract.Data.CONTENT_URI, nameRow);
        ContentValues phone = new ContentValues();
        phone.put("raw_contact_id", rawId);
        phone.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        phone.put("data1", number);
        phone.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        insert(ContactsContract.Data.CONTENT_URI, phone);
    }

    /** Each contact as "given name|number", by name. */
    public java.util.List<String> contacts() {
        java.util.List<String> out = new java.util.ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT n.data2, p.data1 FROM data n JOIN data p ON n.contact_id = p.contact_id"
                + " WHERE n.mimetype = ? AND p.mimetype = ? ORDER BY n.data2", new String[] {
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE})) {
            while (c.moveToNext()) {
                out.add(c.getString(0) + "|" + c.getString(1));
            }
        }
        return out;
    }
}
