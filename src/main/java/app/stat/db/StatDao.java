/*
 * Stores stat log rows in the single "stat" table through the shared StatDatabaseHelper and reads
 * them back as StatEntry objects. Writers stamp each row with the current time, which trim later
 * uses to cap the table, while reads select rows by type, newest _id first. insert, insertAll,
 * deleteList and deleteAll each run in one transaction, so a batch is saved or removed as a whole.
 * deleteAll logs and swallows failures, while the other three log and rethrow.
 */
package app.stat.db;

import app.util2.TagLogger;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.log.click.StatEntry;
import app.util2.CommonUtils;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StatDao {
    public static TagLogger log = TagLogger.get("StatDAO");

    /**
     * Returns up to count rows of the given type, newest _id first. Any failure is logged and
     * yields the rows read so far, often an empty list but never null. This includes an Error, or
     * a null database from getDatabase that makes query throw. The cursor is closed in every case.
     */
    public static ArrayList<StatEntry> loadRecent(int type, int count) {
        Cursor c = null;
        ArrayList<StatEntry> list = new ArrayList<>();
        try {
            SQLiteDatabase db = StatDatabaseHelper.getInstance().getDatabase(false);
            String selection = ("type=?");
            String[] selectionArgs = {
                    Integer.toString(type)
            };
            String orderBy = "_id DESC";
            c = db.query("stat", StatDatabaseHelper.StatColumns.columns, selection,
                    selectionArgs, null, null, orderBy, Integer.toString(count));
            while (c != null && c.moveToNext()) {
                StatEntry entry = new StatEntry();
                entry.readCursor(c);
                list.add(entry);
            }
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error("[getList]", ex);
            }
        } catch (Error e) {
            if (log.isErrorEnabled()) {
                log.error("[getList]", e);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Saves one entry inside a transaction, and a failure is logged and rethrown. This compiles
     * without a throws clause because only unchecked exceptions can reach it. If getDatabase
     * returns null, beginTransaction throws, and endTransaction is skipped because db is null.
     */
    public static void insert(StatEntry entry) {
        SQLiteDatabase db = null;
        try {
            db = StatDatabaseHelper.getInstance().getDatabase(true);
            db.beginTransaction();
            ContentValues values = entry.toContentValues();
            // StatEntry has no timestamp, so it is added here, and trim relies on it.
            values.put("timestamp", System.currentTimeMillis());
            db.insert("stat", null, values);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error("[insertList]", ex);
            }
            throw ex;
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception ex) {
                    if (log.isErrorEnabled()) {
                        log.error("[insertList] failed to transaction.", ex);
                    }
                    throw ex;
                }
            }
        }
    }

    /**
     * Saves all entries in one transaction. If any insert throws, setTransactionSuccessful is
     * never reached and endTransaction rolls back the whole batch. Each row reads the clock
     * separately, so timestamps within one batch can differ.
     */
    public static void insertAll(ArrayList<StatEntry> entries) throws Exception {
        SQLiteDatabase db = null;
        try {
            db = StatDatabaseHelper.getInstance().getDatabase(true);
            db.beginTransaction();
            for (StatEntry entry : entries) {
                ContentValues values = entry.toContentValues();
                values.put("timestamp", System.currentTimeMillis());
                db.insert("stat", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error("[insertList]", ex);
            }
            throw ex;
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception ex) {
                    if (log.isErrorEnabled()) {
                        log.error("[insertList] failed to transaction.", ex);
                    }
                    throw ex;
                }
            }
        }
    }

    /**
     * Caps the table on the caller's database without a transaction. It reads the timestamp of the
     * 10001st newest row (offset 10000) and, if that is over one day old, deletes every row
     * strictly older. For example, 12000 rows whose 10001st newest is two days old lose up to 1999
     * older rows, and ties with it stay.
     */
    public static void trim(SQLiteDatabase db) {
        long next_expire = 0;
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT timestamp FROM stat ORDER BY timestamp DESC LIMIT 1 OFFSET 10000", null);
            if (c != null && c.moveToFirst()) {
                next_expire = c.getLong(0);
            }
        } catch (Exception e1) {
            if (log.isErrorEnabled()) {
                log.error("[trim] failed to get totalCount.", e1);
            }
        } finally {
            CommonUtils.closeQuietly(c);
        }

        // next_expire stays 0 when there are 10000 rows or fewer or the query failed, which skips
        // the delete. A failure of the delete itself is not caught here.
        if (next_expire > 0 && next_expire < (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1))) {
            db.delete("stat", "timestamp<?", new String[]{Long.toString(next_expire)});
        }
    }

    /**
     * Deletes the listed rows by _id in one transaction and skips entries whose id is 0 or
     * negative, such as ones never read from the table. Any failure rolls back every delete and is
     * rethrown.
     */
    public static void deleteList(List<StatEntry> list) throws Exception {
        SQLiteDatabase db = null;
        try {
            db = StatDatabaseHelper.getInstance().getDatabase(true);
            db.beginTransaction();
            for (StatEntry entry : list) {
                if (entry.id > 0) {
                    db.delete("stat", "_id=?", new String[]{Long.toString(entry.id)});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error("[deleteList]", ex);
            }
            throw ex;
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception ex) {
                    if (log.isErrorEnabled()) {
                        log.error("[deleteList] failed to transaction.", ex);
                    }
                    throw ex;
                }
            }
        }
    }

    /**
     * Empties the table in one transaction. Failures are only logged, so callers cannot tell
     * whether the rows were removed.
     */
    public static void deleteAll() {
        SQLiteDatabase db = null;
        try {
            db = StatDatabaseHelper.getInstance().getDatabase(true);
            db.beginTransaction();
            db.delete("stat", null, null);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error("[deleteAll]", ex);
            }
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception ex) {
                    if (log.isErrorEnabled()) {
                        log.error("[deleteAll] failed to transaction.", ex);
                    }
                }
            }
        }
    }
}
