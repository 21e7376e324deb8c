/*
 * Keeps club media and club user tables in a single shared helper whose database name is null,
 * which SQLiteOpenHelper treats as an in-memory database, so the data lasts only while the
 * connection is open. createTables builds three media tables from one schema, a club_user table,
 * and indexes on content id, user id and shooting time. The schema is at version 1 and onUpgrade
 * does nothing.
 */
package app.cloud.db;

import android.database.sqlite.SQLiteDatabase;

import app.db.columns.ClubMediaImageTable;
import app.db.columns.ClubMediaOnlyMineTable;
import app.db.columns.ClubMediaTable;

import com.skt.prod.cloud.application.CloudApplication;

public class ClubDatabaseHelper extends AbsCloudBaseDatabaseHelper {

    private ClubDatabaseHelper() {
        // A null name gives an in-memory database, and 1 is the only schema version so far.
        super(CloudApplication.getInstance(), null, 1);
    }

    /**
     * An in-memory database starts empty on every open, so onCreate runs instead and this method
     * is not reached.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public static class ClubHelperHolder {
        /**
         * Created once, on the first getInstance call, when this holder class is initialised.
         */
        public static final ClubDatabaseHelper INSTANCE = new ClubDatabaseHelper();
    }

    /**
     * 싱글톤 인스턴스를 반환한다.
     *
     * @return ClubDatabaseHelper
     */
    public static ClubDatabaseHelper getInstance() {
        return ClubHelperHolder.INSTANCE;
    }

    @Override
    public void createTables(SQLiteDatabase db) {
        // The three media tables share one schema, made from their names.
        db.execSQL(createMediaTable(ClubMediaTable.tableName));
        db.execSQL(createMediaTable(ClubMediaOnlyMineTable.onlyMineTableName));
        db.execSQL(createMediaTable(ClubMediaImageTable.imageTableName));
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS club_user ( "
                        + "club_user_unique_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "club_user_club_id INTEGER, "
                        + "club_user_club_user_id INTEGER, "
                        + "club_user_nickname TEXT, "
                        + "club_user_email TEXT, "
                        + "club_user_mdn TEXT, "
                        + "club_user_image_uri TEXT, "
                        + "club_user_created_ymdt INTEGER, "
                        + "club_user_is_leader INTEGER )");

        //공유 미디어
        createIndex(db, true, "club_media_club_content_id_index", "club_media", new String[]{"club_content_id"});
        // Only the club_content_id indexes are unique, so each media table keeps one row per
        // content id; the user id and shooting time indexes allow repeats.
        createIndex(db, false, "club_media_club_user_id_index", "club_media", new String[]{"club_user_id"});
        createIndex(db, false, "club_media_shooting_ymdt_index", "club_media", new String[]{"shooting_ymdt"});

        //사진 미디어
        createIndex(db, true, "club_media_image_club_content_id_index", "club_media_image", new String[]{"club_content_id"});
        // The table names in these index calls are literals and must match the values of the name
        // constants used to create the tables, or CREATE INDEX fails.
        createIndex(db, false, "club_media_image_club_user_id_index", "club_media_image", new String[]{"club_user_id"});
        createIndex(db, false, "club_media_image_shooting_ymdt_index", "club_media_image", new String[]{"shooting_ymdt"});

        //미디어 내 미디어
        createIndex(db, true, "club_media_only_mine_club_content_id_index", "club_media_only_mine", new String[]{"club_content_id"});
        createIndex(db, false, "club_media_only_mine_club_user_id_index", "club_media_only_mine", new String[]{"club_user_id"});
        createIndex(db, false, "club_media_only_mine_shooting_ymdt_index", "club_media_only_mine", new String[]{"shooting_ymdt"});

        //club user
        createIndex(db, false, "club_user_club_user_club_user_id_index", "club_user", new String[]{"club_user_club_user_id"});

    }

    /** A club media table: the columns of ClubMediaColumns but club_user_image_uri, which the join reads from club_user. */
    private static String createMediaTable(String name) {
        // name is pasted in unquoted, so it must be a plain SQL identifier.
        return "CREATE TABLE IF NOT EXISTS " + name + " ( unique_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "club_content_id INTEGER, club_id INTEGER, club_user_id INTEGER, file_name TEXT, file_id INTEGER, "
                + "file_size INTEGER, file_type INTEGER, object_uri TEXT, thumbnail_uri TEXT, shooting_ymdt INTEGER, "
                + "created_ymdt INTEGER, modified_ymdt INTEGER, playtime INTEGER, encrypted INTEGER, "
                + "server_is_live_photo INTEGER, server_motion_photo_start INTEGER, server_motion_photo_length INTEGER )";
    }

    @Override
    public String getDatabaseName() {
        // Matches the null name given to the constructor.
        return null;
    }
}
