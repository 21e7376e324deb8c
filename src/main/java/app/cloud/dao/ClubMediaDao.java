/*
 * Reads and writes club media rows in one of three scope tables and in the shared club_user table.
 * getTableName picks the table for a scope. Page and file-type reads go through queryMedia, which
 * left-joins the scope table to club_user so each media row carries the matching user row's
 * columns. Methods that take a SQLiteDatabase use the caller's database and transaction; the
 * others open their own from dbHelper. getDateItemCountMap groups created_ymdt timestamps by a
 * date pattern to count items per period.
 */
package app.cloud.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.util2.CommonUtils;
import app.util2.Logger;
import app.db.columns.ClubMediaColumns;
import app.cloud.db.AbsCloudBaseDatabaseHelper;
import app.content.model.DateFolderFormat;
import app.content.model.MediaCategory;
import app.content.model.MediaScope;
import app.calendar.grid.DayGrid.Granularity;

import com.skt.prod.cloud.model.ClubMediaData;
import com.skt.prod.cloud.model.ClubUserMediaData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

public class ClubMediaDao extends BaseDao {
    /**
     * Source of readable and writable databases for the methods that don't receive one.
     */
    public final SQLiteOpenHelper dbHelper;

    public ClubMediaDao(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Chooses the table by the enum's ordinal, not its name. Ordinals 0, 1 and 2 map to
     * club_media, club_media_image and club_media_only_mine, and any other ordinal throws
     * IllegalArgumentException. Reordering the MediaScope constants therefore changes which table
     * each scope reads and writes.
     */
    public static String getTableName(MediaScope scope) {
        switch (scope.ordinal()) {
            case 0:
                return "club_media";
            case 1:
                return "club_media_image";
            case 2:
                return "club_media_only_mine";
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * The two numbers form SQLite's "offset, count" LIMIT, so page is a row offset, not a page
     * index. For example, page 40 and rowCount 20 give "40, 20": skip 40 rows and return the next
     * 20 in unique_id order.
     */
    public Cursor getPage(MediaScope scope, int page, int rowCount) {
        return queryMedia(scope, null, String.format(Locale.US, "%d, %d", page, rowCount));
    }

    public final Cursor queryMedia(MediaScope scope, String selection, String limit) {
        String tableName = getTableName(scope);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        StringBuilder queryBuilder = new StringBuilder();
        // LEFT OUTER JOIN keeps media whose club_user_id has no club_user row; those rows return
        // NULL in the user columns. For club_media the string becomes "club_media LEFT OUTER JOIN
        // club_user AS B ON club_media.club_user_id=B.club_user_club_user_id".
        queryBuilder.append(tableName)
                .append(" LEFT OUTER JOIN ")
                .append("club_user")
                .append(" AS B ON ")
                .append(tableName).append(".").append("club_user_id")
                .append("=B.").append("club_user_club_user_id");

        // Selects ClubMediaColumns.columns in ascending unique_id order, which gives getPage a
        // fixed row order to page through. The cursor may be null and must be closed by the
        // caller.
        return query(
                db,
                queryBuilder.toString(),
                ClubMediaColumns.columns,
                selection,
                null, "unique_id ASC", limit);
    }

    public ArrayList<ClubMediaData> getMediaByFileTypes(MediaScope scope, MediaCategory... types) {
        ArrayList<ClubMediaData> seedList = new ArrayList<>();

        // Builds an OR of equality tests on the category codes; types with codes 1 and 3 give
        // "file_type = 1 OR file_type = 3". With no types the string stays empty, which SQLite's
        // query builder treats as no WHERE clause, so every row of the scope is returned.
        StringBuilder sb = new StringBuilder();
        for (MediaCategory type : types) {
            if (sb.length() != 0) {
                sb.append(" OR ");
            }
            sb.append(String.format(Locale.US, "%s = %d", "file_type", type.code));
        }

        Cursor cursor = null;

        try {
            cursor = queryMedia(scope, sb.toString(), null);
            // A null cursor from a failed query yields an empty list. The finally block closes the
            // cursor even if fromCursor throws.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    seedList.add(ClubMediaData.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            CommonUtils.closeQuietly(cursor);
        }

        return seedList;
    }

    /**
     * Returns false for null data; otherwise returns true unless insert reports -1. The write uses
     * the caller's db, so any transaction belongs to the caller. CONFLICT_REPLACE replaces a row
     * that collides on a unique key.
     */
    public final boolean insertClubMedia(SQLiteDatabase db, MediaScope scope, ClubMediaData mediaData) {
        if (mediaData == null) {
            return false;
        }

        final String tableName = getTableName(scope);
        ContentValues values = new ContentValues();
        values.put("club_id", mediaData.clubId);
        values.put("club_content_id", mediaData.clubContentId);
        values.put("club_user_id", mediaData.clubUserId);
        ClubMediaData.putValue(values, "file_name", mediaData.fileName, true);
        values.put("file_size", mediaData.fileSize);
        // Stores the category's code, the same value getMediaByFileTypes filters on.
        values.put("file_type", mediaData.getType().code);
        values.put("file_id", mediaData.fileId);
        // Booleans are stored as 1 or 0.
        values.put("encrypted", mediaData.encrypted ? 1 : 0);
        ClubMediaData.putValue(values, "object_uri", mediaData.objectUri, true);
        ClubMediaData.putValue(values, "thumbnail_uri", mediaData.thumbnailUri, true);
        values.put("created_ymdt", mediaData.createdTime);
        values.put("modified_ymdt", mediaData.modifiedTime);
        values.put("shooting_ymdt", mediaData.shootingTime);
        values.put("playtime", mediaData.playtime);
        values.put("server_motion_photo_start", mediaData.motionPhotoStart);
        values.put("server_motion_photo_length", mediaData.getMotionPhotoLength());
        values.put("server_is_live_photo", mediaData.cloudOnly);
        return insert(db, tableName, values) > -1;
    }

    public final int deleteByContentId(SQLiteDatabase db, String tableName, long contentId) {
        // A null table name returns 0 without touching the database.
        if (tableName == null) {
            return 0;
        }

        // The id is formatted into the SQL as a number; 42 gives " club_content_id = 42 ".
        String selection = String.format(Locale.US, " %s = %d ", "club_content_id", contentId);
        return delete(db, tableName, selection, null);
    }

    public void upsertClubUsers(ArrayList<ClubUserMediaData> users) {
        if (users == null) {
            return;
        }

        // All inserts share one transaction and commit together after the loop. insert replaces
        // rows that collide on a unique key, which makes this an upsert. A row SQLite rejects
        // makes insertWithOnConflict return -1 instead of throwing, so the other rows still
        // commit. Null entries are skipped, and a null list does nothing.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ClubUserMediaData user : users) {
                if (user == null) {
                    continue;
                }
                insert(db, "club_user", user.toContentValues(true));
            }

            db.setTransactionSuccessful();
        } finally {
            AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
        }
    }

    public void updateClubUser(long clubUserId, ClubUserMediaData user) {
        if (user == null) {
            return;
        }

        // Matches the club_user row by club_user_club_user_id, the column queryMedia joins on.
        // update logs and swallows its own errors, so the transaction commits even when nothing
        // changed.
        String selection = String.format(Locale.US, " %s = %d ", "club_user_club_user_id", clubUserId);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            update(db, "club_user", user.toContentValues(false), selection, null);
            db.setTransactionSuccessful();
        } finally {
            AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
        }
    }

    // Deletes every row of the scope's table and resets that table's sequence; returns the deleted row count.
    public final int getMediaCount(SQLiteDatabase db, MediaScope scope) {
        String mediaTable = getTableName(scope);
        int count = delete(db, mediaTable, null, null);
        // Clears the sequence row of the table that was emptied; this adds 0 or 1 to the count.
        count += delete(db, "sqlite_sequence", "name=?", new String[]{mediaTable});
        return count;
    }

    // Deletes every club user and resets the club_user sequence; returns the deleted row count.
    public final int getClubUserCount(SQLiteDatabase db) {
        int count = delete(db, "club_user", null, null);
        count += delete(db, "sqlite_sequence", "name=?", new String[]{"club_user"});
        return count;
    }

    public LinkedHashMap<Long, Integer> getDateItemCountMap(MediaScope scope, Granularity granularity) {
        // The table name is resolved before the null check, so an unknown scope throws even when
        // granularity is null. A null granularity returns null rather than an empty map.
        String tableName = getTableName(scope);

        if (granularity == null) {
            return null;
        }

        DateFolderFormat dateFolderFormat = null;
        // Granularity ordinals 1, 2 and 3 select DATE, MONTH and YEAR. Any other ordinal, such as
        // 0, leaves the format null and takes the ungrouped branch below.
        switch (granularity.ordinal()) {
            case 1:
                dateFolderFormat = DateFolderFormat.DATE;
                break;
            case 2:
                dateFolderFormat = DateFolderFormat.MONTH;
                break;
            case 3:
                dateFolderFormat = DateFolderFormat.YEAR;
                break;
            default:
        }

        final LinkedHashMap<Long, Integer> dateItemCountMap = new LinkedHashMap<>();
        Cursor cursor = null;
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The source becomes "(SELECT created_ymdt FROM (club_media)) result", a subquery aliased
        // as result so the GROUP BY expression can name result.created_ymdt.
        String sourceAlias = "(";
        String subSelect = "SELECT " + "created_ymdt" + " FROM (" + tableName + ")";
        try {
            if (dateFolderFormat != null) {
                // Groups rows by strftime of the format's pattern applied to created_ymdt. The
                // value is divided by 1000, so it is treated as milliseconds and turned into Unix
                // seconds read in local time. Each group gives one row: a created_ymdt that SQLite
                // takes from one of the group's rows, and the group size. If the pattern maps
                // three rows to the same string, they become one entry with count 3.
                cursor = query(
                        db,
                        sourceAlias + subSelect + ") result",
                        new String[]{"created_ymdt", "count(*) AS ROW_COUNT"},
                        null,
                        null, "strftime('"
                                + dateFolderFormat.pattern
                                + "', result.created_ymdt/1000, 'unixepoch', 'localtime')",
                        "created_ymdt DESC",
                        null);
            } else {
                // Without grouping, count(*) makes one aggregate row over the whole table. On an
                // empty table that row has count 0, and the count check below drops it, leaving an
                // empty map.
                cursor = query(db,
                        sourceAlias + subSelect + ") result",
                        new String[]{"created_ymdt", "count(*) AS ROW_COUNT"},
                        null, null, null, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final long createdTime = cursor.getLong(0);
                    final int count = cursor.getInt(1);

                    if (count > 0) {
                        // LinkedHashMap keeps the cursor order, which is newest created_ymdt first
                        // in the grouped case.
                        dateItemCountMap.put(createdTime, count);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any failure is logged, and the entries already added are still returned.
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(ClubMediaDao.class.getSimpleName(), "getDateItemCountMap error", e);
            }
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
        return dateItemCountMap;
    }
}
