package app.cloud.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Ends transactions begun by the callers. endTransaction lets a failure through;
 * endTransactionSafely logs and swallows it so a finally block cannot hide the first error.
 */
public final class DbUtils {

    private DbUtils() {
    }

    public static void endTransaction(SQLiteDatabase db) {
        if (db != null) {
            db.endTransaction();
        }
    }

    public static void endTransactionSafely(SQLiteDatabase db) {
        AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
    }
}
