/*
 * Creates and opens the version 1 SQLite database "stat.db" through one shared, lazily created
 * helper. The helper's context comes from the StatManager held in WebHelper.storage. getDatabase
 * hands out an open connection or null, and StatColumns lists the columns that readers query.
 */
package app.stat.db;

import app.util2.TagLogger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.web.cookie.WebHelper;

import com.skt.prod.lib.stat.StatManager;


public class StatDatabaseHelper extends SQLiteOpenHelper {
    public static TagLogger log = TagLogger.get("StatDatabaseHelper");

    public StatDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                              int version) {
        super(context, name, factory, version);
    }

    public static StatDatabaseHelper getInstance() {
        return DatabaseHolder.INSTANCE;
    }

    public static class DatabaseHolder {

        /**
         * Created on the first getInstance call through class initialization, which the JVM runs
         * once. If WebHelper.storage is not a StatManager, the cast fails and class initialization
         * throws an Error.
         */
        public static final StatDatabaseHelper INSTANCE =
                new StatDatabaseHelper(((StatManager) WebHelper.storage).context, "stat.db", null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (log.isDebugEnabled()) {
            log.debug("Bootstrapping database version :1");
        }
        // timestamp has no entry in StatColumns, so rows read into StatEntry never carry it.
        db.execSQL("CREATE TABLE stat (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "type INTEGER, json_string TEXT, timestamp INTEGER );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs; the schema is left as it is.
        if (log.isDebugEnabled()) {
            log.debug("Upgrading from version " + oldVersion + " to " + newVersion + " !");
        }
    }

    /**
     * Returns null instead of throwing when opening fails, when the database is closed, or when a
     * writable one was requested but is read-only. Callers must therefore handle null.
     */
    public SQLiteDatabase getDatabase(boolean writable) {
        try {
            if (writable) {
                SQLiteDatabase db = getWritableDatabase();
                if (db != null && db.isOpen() && !db.isReadOnly()) {
                    return db;
                }
                return null;
            } else {
                SQLiteDatabase db = getReadableDatabase();
                if (db != null && db.isOpen()) {
                    return db;
                }
                return null;
            }

        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error("getDatabase error", ex);
            }
            return null;
        }
    }

    public interface StatColumns {
        /**
         * These names must match the ones StatEntry.readCursor reads and the ones onCreate
         * creates.
         */
        String[] columns = {
                "_id",
                "type",
                "json_string"
        };
    }
}
