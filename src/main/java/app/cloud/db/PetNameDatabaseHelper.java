/*
 * Owns a small SQLite file of names stored per device model, in a table with unique_id, model and
 * pet_name columns. One instance is built from the application object through a holder class.
 * createTables creates the table and an index on model, and because the file is still at version
 * 1, onUpgrade only logs the version change.
 */
package app.cloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.skt.prod.cloud.application.CloudApplication;

import app.util2.Logger;

public class PetNameDatabaseHelper extends AbsCloudBaseDatabaseHelper {

    /**
     * The holder idiom delays construction until getInstance first runs, and JVM class
     * initialization runs it only once.
     */
    public static class InstanceHolder {
        public static final PetNameDatabaseHelper INSTANCE = new PetNameDatabaseHelper(
                CloudApplication.getInstance());
    }

    public static PetNameDatabaseHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private final static String TAG = "PetNameDatabaseHelper";
    private final static String DATABASE_NAME = "Petname.db";
    private final static int DATABASE_VERSION = 1;

    private PetNameDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    @Override
    public void createTables(SQLiteDatabase db) {

        // The table and one of its columns are both named pet_name, so queries must qualify the
        // column where the two could be confused.
        db.execSQL(new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append("pet_name").append(" ( ")
                .append("unique_id").append(" INTEGER PRIMARY KEY, ")
                .append("model").append(" TEXT, ")
                .append("pet_name").append(" TEXT )")
                .toString());

        // The second argument is true here, the same setting MediaDatabaseHelper uses for its
        // server_file_id index.
        createIndex(db, true, "pet_name_model_index", "pet_name",
                new String[]{"model"});

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs: a later schema change needs both a higher DATABASE_VERSION and a step here,
        // or existing files keep the version 1 schema.
        if (Logger.isLoggable(Log.INFO))
            Logger.info(TAG, "Upgrading from version " + oldVersion + " to " + newVersion + " !");

    }

    @Override
    public String getDatabaseName() {
        return DATABASE_NAME;
    }

}
