/*
 * Opens the app's main database as a single shared instance at schema version 6. A fresh install
 * gets every table from createTables; an existing database runs onUpgrade, whose steps are keyed
 * on the old version and run in order, so a version 1 database goes through all five. The class
 * also implements DatabaseSource, which lets the DAOs cast their source to SQLiteOpenHelper and
 * open this database.
 */
package app.cloud.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.db.columns.FileContract;
import app.di.activities.AppComponent;
import app.util2.Logger;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;

/**
 * <pre>
 * Cloud에서 사용하는 Database
 * </pre>
 */
public class CloudDatabaseHelper extends AbsCloudBaseDatabaseHelper implements DatabaseSource {
    /**
     * Raising this number makes Android call onUpgrade on existing databases; each raise needs a
     * matching oldVersion step there and the same change in createTables, since fresh installs
     * never run onUpgrade.
     */
    private static final int version = 6;

    //version 2
    //file 테이블에 children_changed 컬럼 추가
    //file 테이블에 is_live_photo  컬럼 추가
    //file 테이블에 motion_photo_start_offset 컬럼 추가
    //file 테이블에 motion_photo_length  컬럼 추가

    //version 3
    //t_phone_data 테이블에 count 컬럼 추가
    //t_phone_data 테이블에 create_time 컬럼 추가
    //t_phone_data 테이블에 state 컬럼 추가
    //t_phone_data 테이블에 upload_try_count 컬럼 추가

    //version 4
    //t_phone_data 테이블 데이터 삭제

    //version 5
    //file 테이블에 child_folder_count  컬럼 추가
    //file 테이블에 duration  컬럼 추가

    //version 6
    //file_picker 테이블에 children_changed 컬럼 추가
    //file_picker 테이블에 is_live_photo  컬럼 추가
    //file_picker 테이블에 motion_photo_start_offset 컬럼 추가
    //file_picker 테이블에 motion_photo_length  컬럼 추가
    //file_picker 테이블에 child_folder_count  컬럼 추가
    //file_picker 테이블에 duration  컬럼 추가
    private static final String name = "Fennedex.db";

    /**
     * Private so that the only instance is the one held by CloudHelperHolder.
     */
    private CloudDatabaseHelper(Context context) {
        super(context, name, version);
    }

    public static class CloudHelperHolder {
        /**
         * Built on the first getInstance call, when the JVM initialises this holder class, which
         * happens once even with several threads; CloudApplication must already have an instance
         * by then.
         */
        public static final CloudDatabaseHelper INSTANCE = new CloudDatabaseHelper(CloudApplication.getInstance());
    }

    /**
     * 싱글톤 인스턴스를 반환한다.
     * 
     * @return CloudDatabaseHelper 
     */
    public static CloudDatabaseHelper getInstance() {
        return CloudHelperHolder.INSTANCE;
    }

    @Override
    public void createTables(SQLiteDatabase db) {
        //file 테이블 생성하기
        db.execSQL(FileContract.fileTable);

        //file_picker 테이블 생성하기
        db.execSQL(FileContract.filePickerTable);

        //transfer table 생성하기
        String transferTableSQL = "CREATE TABLE IF NOT EXISTS transfer ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "type INTEGER, "
                + "content_type INTEGER, "
                + "state INTEGER, "
                + "result_code INTEGER, "
                + "result_extra_fields TEXT, "
                + "file_last_modified_date INTEGER, "
                + "file_name TEXT, "
                + "file_size INTEGER, "
                + "url TEXT, "
                + "extra_fields TEXT, "
                + "timestamp INTEGER NOT NULL)";
        // timestamp is NOT NULL, so every insert must supply it; updateTransferState rewrites it
        // on each state change.
        db.execSQL(transferTableSQL);

        //키워드 검색 목록
        final String recentSearchKeywordTableSQL = "CREATE TABLE IF NOT EXISTS recent_search_keyword"
                + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "timestamp INTEGER NOT NULL, "
                + "keyword TEXT NOT NULL UNIQUE )";
        // keyword is UNIQUE, so the same keyword cannot be stored twice.
        db.execSQL(recentSearchKeywordTableSQL);

        //단말 로컬 데이터 목록
        String phoneDataTableSQL =
                "CREATE TABLE IF NOT EXISTS "
                        + "t_phone_data" + " ("
                        + "type INTEGER PRIMARY KEY, "
                        + "hash TEXT, "
                        + "count  INTEGER DEFAULT 0, "
                        + "create_time INTEGER DEFAULT 0, "
                        + "state  INTEGER DEFAULT 0, "
                        + "upload_try_count  INTEGER DEFAULT 0)";
        // type is the primary key, so there is at most one row per type; the later columns default
        // to 0.
        db.execSQL(phoneDataTableSQL);

        // 이어보기를 위한 정보
        final String dbStmt2 = "CREATE TABLE IF NOT EXISTS played_video ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "unique_id TEXT UNIQUE, "
                + "played_time INTEGER, "
                + "time_stamp INTEGER NOT NULL)";
        // unique_id is UNIQUE, which gives one resume position per video id.
        db.execSQL(dbStmt2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("CloudDatabaseHelper", "Upgrading from version " + oldVersion + " to " + newVersion + " !");
        }

        // These are plain if blocks, not else-if, so an old version of 1 runs the steps for 2, 3,
        // 4, 5 and 6 in that order. addColumn skips columns that already exist, so a step can meet
        // a table that already has the new schema.
        if (oldVersion < 2) {
            addColumn(db, "file", "children_changed", " INTEGER ", Integer.toString(0));
            addColumn(db, "file", "is_live_photo", " INTEGER ", Integer.toString(0));
            addColumn(db, "file", "motion_photo_start_offset", " INTEGER ", Integer.toString(0));
            addColumn(db, "file", "motion_photo_length", " INTEGER ", Integer.toString(0));

            // 루트 폴더를 insert 한다.
            CloudPreferenceManager cloudPreferenceManager = (CloudPreferenceManager) ((AppComponent) CloudApplication.getInstance().getPreferences()).getHttpClient();
            long rootId = cloudPreferenceManager.getRootFolderId();
            // A root id of 0 or less is treated as unknown, and no row is inserted.
            if (rootId > 0) {
                ContentValues values = FileData.createFile(rootId, "").toBasicContentValues();
                db.insert("file", null, values);
            }
        }
        if (oldVersion < 3) {
            addColumn(db, "t_phone_data", "count", " INTEGER ", Integer.toString(0));
            addColumn(db, "t_phone_data", "create_time", " INTEGER ", Integer.toString(0));
            addColumn(db, "t_phone_data", "state", " INTEGER ", Integer.toString(0));
            addColumn(db, "t_phone_data", "upload_try_count", " INTEGER ", Integer.toString(0));

            CloudPreferenceManager cloudPreferenceManager = (CloudPreferenceManager) ((AppComponent) CloudApplication.getInstance().getPreferences()).getHttpClient();
            long rootId = cloudPreferenceManager.getRootFolderId();
            if (rootId > 0) {
                FileData temp = new FileData();
                temp.category = 1;
                temp.subType = 2;
                temp.folderId = rootId;
                temp.parentFolderId = 0;
                ContentValues insertValues = temp.toBasicContentValues();

                // CONFLICT_REPLACE overwrites a row that clashes with this one, such as one
                // inserted by the version 2 step, instead of failing.
                db.insertWithOnConflict("file", null, insertValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }

        if (oldVersion < 4) {
            // Removes every row but keeps the table and the columns added in the version 3 step.
            db.delete("t_phone_data", null, null);
        }

        if (oldVersion < 5) {
            addColumn(db, "file", "child_folder_count", " INTEGER ", Integer.toString(0));
            addColumn(db, "file", "duration", " INTEGER ", Integer.toString(0));
        }

        // file_picker receives the same columns that file received in the version 2 and version 5
        // steps.
        if (oldVersion < 6) {
            addColumn(db, "file_picker", "children_changed", " INTEGER ", Integer.toString(0));
            addColumn(db, "file_picker", "is_live_photo", " INTEGER ", Integer.toString(0));
            addColumn(db, "file_picker", "motion_photo_start_offset", " INTEGER ", Integer.toString(0));
            addColumn(db, "file_picker", "motion_photo_length", " INTEGER ", Integer.toString(0));
            addColumn(db, "file_picker", "child_folder_count", " INTEGER ", Integer.toString(0));
            addColumn(db, "file_picker", "duration", " INTEGER ", Integer.toString(0));
            // 팝업로그 테이블 삭제.
            final String dropPopupLogDb = String.format("DROP TABLE IF EXISTS %s ", "popup_log");
            db.execSQL(dropPopupLogDb);
            // 기존 최근 검색어 삭제.
            db.delete("recent_search_keyword", null, null);
        }
    }

    @Override
    public String getDatabaseName() {
        // Must match the name given to the constructor, since deleteDatabase removes the file
        // under this name.
        return name;
    }

}
