/*
 * Owns the SQLite database that stores debug log rows in one table, created at version 2 and
 * migrated from version 1 by adding the timestamp column. The single instance is reached through
 * getInstance, which lazily builds it from the context of the TDebugLogManager held in
 * WebHelper.listener. Callers get a connection through getDatabase and must handle its null
 * result, which stands for any failure to open.
 */
package debuglog.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.skt.prod.lib.tdebuglogreporter.TDebugLogManager;

import app.util2.Logger;
import app.util2.ValidatorUtil;
import app.web.cookie.WebHelper;

public class DebugLogDatabaseHelper extends SQLiteOpenHelper {

    /**
     * These names double as column names, which DebugLogRecord reads back through
     * Cursor.getColumnIndex, so renaming one changes the schema.
     */
    public static final String TABLE_NAME = "debug_log_table";
    public static final String TABLE_MAIN_TAG = "main_tag";
    public static final String TABLE_DEBUG_LOG = "debug_log";
    public static final String TABLE_DEVICE_INFO = "device_info";
    public static final String TABLE_CALL_STACK = "call_stack";
    public static final String TABLE_EXCEPTION = "exception";
    public static final String TABLE_COUNT = "count";
    public static final String TABLE_DEBUG_TIMESTAMP = "debug_timestamp";

    private static final String DATABASE_NAME = "tdebuglog.db";
    private static final int DATABASE_VERSION = 2;

    /**
     * The _id column autoincrements, and debug_timestamp defaults to 0 so rows inserted without it
     * still read back as a number.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + " ( "
            + "_id integer primary key autoincrement, "
            + TABLE_MAIN_TAG
            + " text, "
            + TABLE_DEBUG_LOG
            + " text, "
            + TABLE_DEVICE_INFO
            + " text, "
            + TABLE_CALL_STACK
            + " text, "
            + TABLE_EXCEPTION
            + " text, "
            + TABLE_COUNT
            + " integer, "
            + TABLE_DEBUG_TIMESTAMP
            + " integer default 0"
            + ");";

    /**
     * Private, so the only instance is the one built in DatabaseHolder.
     */
    private DebugLogDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Gets the single instance of DatabaseHelper.
     *
     * @return single instance of DatabaseHelper
     */
    public static DebugLogDatabaseHelper getInstance() {
        // The holder class is initialized on first access, so the helper and its context lookup
        // are created on the first call rather than at load time.
        return DatabaseHolder.INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
       if (Logger.isLoggable(Log.INFO)) {
            Logger.info("TDebugLogDatabaseHelper", "onCreate() database version :" + DATABASE_VERSION);
        }
        // IF NOT EXISTS makes a run against an existing table a no-op.
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("TDebugLogDatabaseHelper", "Upgrading from version " + oldVersion + " to " + newVersion + " !");
        }
        // Version 1 tables lack debug_timestamp; the column is added only if a full-table query
        // shows it absent, so rerunning the upgrade does not add it twice.
        if (oldVersion < 2) {
            String columnName = TABLE_DEBUG_TIMESTAMP;
            String type = " INTEGER ";
            String defaultValue = Integer.toString(0);
            Cursor cursor = null;
            try {
                cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
                if (cursor != null && cursor.getColumnIndex(columnName) >= 0) {
                    return;
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // defaultValue is "0", so the statement built is ALTER TABLE debug_log_table ADD
            // COLUMN debug_timestamp INTEGER DEFAULT 0, matching the fresh schema.
            if (!ValidatorUtil.isEmpty(defaultValue)) {
                db.execSQL(new StringBuilder().append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ")
                    .append(columnName).append(" ").append(type).append(" DEFAULT ").append(defaultValue).toString());
            } else {
                db.execSQL(new StringBuilder().append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ")
                    .append(columnName).append(" ").append(type).toString());
            }
        }
    }

    /**
     * Gets the database.
     *
     * @param writable the writable
     * @return the database
     */
    public SQLiteDatabase getDatabase(boolean writable) {
        SQLiteDatabase database = null;
        try {
            if (writable) {
                database = getWritableDatabase();
                // A writable request also yields null when the opened database is read-only, so a
                // non-null result was open and writable when returned.
                if (database == null || !database.isOpen() || database.isReadOnly()) {
                    return null;
                }
            } else {
                database = getReadableDatabase();
                if (database == null || !database.isOpen()) {
                    return null;
                }
            }
            return database;
        } catch (Exception e) {
            // Open failures are logged and reported as null instead of being thrown.
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("TDebugLogDatabaseHelper", "getDatabase error", e);
            }
            return null;
        }
    }

    public static class DatabaseHolder {
        /**
         * The cast needs WebHelper.listener to hold a TDebugLogManager before first use; otherwise
         * initializing this holder fails and getInstance throws.
         */
        public static final DebugLogDatabaseHelper INSTANCE = new DebugLogDatabaseHelper(
                ((TDebugLogManager) WebHelper.listener).context);
    }
}
