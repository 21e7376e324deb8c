/*
 * Stores and reads resume positions for videos in the played_video table, one row per unique_id.
 * savePlayedTime writes a position with the current time, getPlayedTime reads it back or gives -1,
 * hasPlayed removes a row, and deleteOldEntries prunes by time_stamp. As in the other DAOs, the
 * DatabaseSource must be an SQLiteOpenHelper.
 */
package app.cloud.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.cloud.db.DatabaseSource;
import app.util2.CommonUtils;

/**
 * 이어 보기 정보를 위한 데이터베이스 엑세스
 */
public class PlayedVideoDAO extends BaseDao {
    public final DatabaseSource helper;

    public PlayedVideoDAO(DatabaseSource helper) {
        this.helper = helper;
    }

    /**
     * 이어보기 정보를 저장한다.
     *
     * @param uniqueId unique id to look up in future
     * @param playedTime last play time
     */
    public long savePlayedTime(final String uniqueId, final long playedTime) {
        final SQLiteDatabase db = ((SQLiteOpenHelper) helper).getWritableDatabase();
        final ContentValues values = new ContentValues();
        values.put("unique_id", uniqueId);
        values.put("played_time", playedTime);
        // time_stamp is NOT NULL in the schema and is the column deleteOldEntries orders by, so it
        // must be set on every save.
        values.put("time_stamp", System.currentTimeMillis());
        // unique_id is UNIQUE in played_video, so saving an id that already has a row collides
        // with that row.
        return insert(db, "played_video", values);
    }

    /**
     * 이어보기 정보를 삭제한다.
     *
     * @param uniqueId 고유 아이디
     */
    public boolean hasPlayed(final String uniqueId) {
        final SQLiteDatabase db = ((SQLiteOpenHelper) helper).getWritableDatabase();
        final String selection = String.format("%s=?", "unique_id");
        final String[] selectionArgs = { uniqueId };
        // Deletes the row for uniqueId and reports true when at least one row was removed; nothing
        // is read.
        final int deleted = delete(db, "played_video", selection, selectionArgs);
        return deleted != 0;
    }

    /**
     * 저장된 이어보기 정보를 가져온다. 없다면 -1을 반환한다.
     *
     * @param uniqueId 고유 아이디
     */
    public long getPlayedTime(final String uniqueId) {
        final SQLiteDatabase db = ((SQLiteOpenHelper) helper).getReadableDatabase();
        Cursor cursor = null;
        final String selection = String.format("%s =?", "unique_id");
        final String[] selectionArgs = { uniqueId };
        final String[] columns = { "played_time" };
        cursor = query(db, "played_video", columns, selection, selectionArgs, null, null);
        // This return comes before the try, so on this path there is no cursor to close.
        if (cursor == null) {
            return -1;
        }
        try {
            if (cursor.moveToFirst()) {
                final int index = cursor.getColumnIndex("played_time");
                return cursor.getLong(index);
            }
            return -1;
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
    }

    /**
     * 오래전에 저장된 이어보기 정보를 삭제한다.
     */
    public void deleteOldEntries() {
        final SQLiteDatabase db = ((SQLiteOpenHelper) helper).getWritableDatabase();
        final String dateOrderStr = "time_stamp DESC";
        // The subquery skips the newest time_stamp (offset 1) and yields the second newest. With
        // 100, 200 and 300 stored it yields 200, so 100 and 200 are deleted and only 300 stays.
        // With one row it yields NULL and nothing is deleted, and two rows sharing the newest time
        // are both removed.
        final String oldDate = "SELECT "
                + "time_stamp" + " FROM " + "played_video"
                + " ORDER BY "
                + dateOrderStr
                + " LIMIT "
                + 1
                + ", 1";
        final String whereClause = "time_stamp" + " <= (" + oldDate + ")";
        delete(db, "played_video", whereClause, null);
    }
}
