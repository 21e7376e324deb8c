/*
 * Owns a one-table SQLite file that maps an app package name to an integer flag and a product id.
 * A single instance is built from the application object through a holder class. createTables
 * creates the table, and the file is still at version 1, so onUpgrade only logs the version
 * change.
 */
package app.cloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.skt.prod.cloud.application.CloudApplication;

import app.util2.Logger;

public class OneStoreDatabaseHelper extends AbsCloudBaseDatabaseHelper {

    /**
     * The holder idiom defers construction until getInstance first runs, and class initialization
     * runs it only once.
     */
    public static class InstanceHolder {
        public static final OneStoreDatabaseHelper INSTANCE = new OneStoreDatabaseHelper(
                CloudApplication.getInstance());
    }

    public static OneStoreDatabaseHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private final static String TAG = "OneStoreDatabaseHelper";
    private final static String DATABASE_NAME = "tstore.db";
    private final static int DATABASE_VERSION = 1;

    private OneStoreDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    @Override
    public void createTables(SQLiteDatabase db) {


        // package is the primary key, so each package name has at most one row.
        db.execSQL(new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append("tstore").append(" ( ")
                .append("package").append(" TEXT PRIMARY KEY, ")
                .append("tstore_app").append(" INTEGER, ")
                .append("product_id").append(" TEXT )")
                .toString());

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs: raising DATABASE_VERSION without adding steps here would leave an existing
        // file with its old schema.
        if (Logger.isLoggable(Log.INFO))
            Logger.info(TAG, "Upgrading from version " + oldVersion + " to " + newVersion + " !");

    }

    @Override
    public String getDatabaseName() {
        return DATABASE_NAME;
    }

}
