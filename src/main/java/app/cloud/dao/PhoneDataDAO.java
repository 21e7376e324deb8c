/*
 * Reads and writes rows of the t_phone_data table, each built from or turned into an
 * UploadQueueItem. Every method casts the DatabaseSource it was given to SQLiteOpenHelper, so that
 * source must also be a helper such as CloudDatabaseHelper. The insert runs inside a transaction
 * that is ended in finally, and the reads close their cursor in finally. Errors are logged and
 * become false, null or a partly filled list instead of being thrown.
 */
package app.cloud.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.cloud.db.AbsCloudBaseDatabaseHelper;
import app.cloud.db.DatabaseSource;
import app.content.model.UploadQueueItem;
import app.util2.CommonUtils;
import app.util2.Logger;

import java.util.ArrayList;

/**
 * <pre>
 * 단말로컬DB DAO
 * </pre>
 */
public class PhoneDataDAO extends BaseDao {
    public final DatabaseSource helper;

    public PhoneDataDAO(DatabaseSource helper) {
        this.helper = helper;
    }

    /**
     * 단말로컬DAO 추가
     *
     * @param item UploadQueueItem
     * @return 성공 여부
     */
    public boolean insertPhoneData(UploadQueueItem item) {
        ContentValues values = item.toContentValues();

        SQLiteDatabase db = null;
        try {
            // If getWritableDatabase or the cast throws, db stays null and the finally block skips
            // ending a transaction that never began.
            db = ((SQLiteOpenHelper) helper).getWritableDatabase();
            db.beginTransaction();

            insert(db, "t_phone_data", values);

            // Without this mark, endTransaction in finally rolls the insert back; if anything
            // before it throws, it is skipped and no row is kept.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("PhoneDataDAO", "insertPhoneData", e);
            }
            return false;
        } finally {
            AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
        }

        // true means nothing reached the catch; the row id returned by insert is not checked.
        return true;
    }

    /**
     * 단말로컬DAO 조회
     *
     * @param type PhoneDataType
     * @return UploadQueueItem
     */
    public UploadQueueItem getPhoneDataByType(int type) {
        // Opened outside the try, so a failed cast or open reaches the caller rather than the
        // catch below.
        SQLiteDatabase db = ((SQLiteOpenHelper) helper).getReadableDatabase();
        Cursor c = null;
        UploadQueueItem item = null;
        try {
            String selection = String.format("%s =? ", "type");
            String[] selectionArgs = {String.valueOf(type)};
            // type is the table's primary key, so for type 3 the filter "type =? " with argument
            // "3" matches at most one row; no row or an error leaves item null.
            c = query(db, "t_phone_data", null, selection, selectionArgs, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    item = UploadQueueItem.fromCursor(c);
                }
            }
        } catch (Exception e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("PhoneDataDAO", "getPhoneDataByType", e);
            }
        } finally {
            CommonUtils.closeQuietly(c);
        }
        return item;
    }

    public ArrayList<UploadQueueItem> getPhoneDataByUploadState() {
        ArrayList<UploadQueueItem> items = new ArrayList <>();
        SQLiteDatabase db = ((SQLiteOpenHelper) helper).getWritableDatabase();
        Cursor c = null;
        try {
            // There is no selection, so every row of t_phone_data is read whatever its state
            // column holds.
            c = query(db, "t_phone_data", null, null, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    UploadQueueItem item = UploadQueueItem.fromCursor(c);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        } catch (Exception e) {
            // Items added before the failure stay in the returned list.
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("PhoneDataDAO", "getPhoneDataByUploadState", e);
            }
        } finally {
            CommonUtils.closeQuietly(c);
        }

        return items;
    }
}
