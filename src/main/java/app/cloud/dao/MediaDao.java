/*
 * Reads and writes the media table and the image_video_folder and audio_folder tables. Each media
 * row holds a local half (local_file_* columns), a server half (server_file_* columns), or both.
 * Rows with the same content hash (or, for burst images, a matching burst group or name) share a
 * duple_media_id, which insertMediaData assigns and which many listing, paging and counting
 * queries group by. The merge methods fold a local item into a server-only row, or a server item
 * into a local-only row, and the clear and mark methods reset or sweep one half. Much of the SQL
 * is assembled as text: buildSelectionForQuery returns either a WHERE fragment or a whole SELECT,
 * and callers test for a leading "SELECT" to wrap it as a subquery.
 */
package app.cloud.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.skt.prod.cloud.model.GalleryMediaData;
import com.skt.prod.cloud.model.MediaData;

import app.calendar.grid.DayGrid.Granularity;
import app.util.CloudUtils;
import app.cloud.db.AbsCloudBaseDatabaseHelper;
import app.cloud.db.DatabaseSource;
import e.a.a.a.config.StoragePaths;
import app.content.model.AudioDirectoryData;
import app.content.model.DateFolderFormat;
import app.content.model.LocalFileItem;
import app.content.model.MediaCategory;
import app.content.model.Offset;
import app.content.model.MediaDirectory;
import app.content.model.SyncedMediaItem;
import app.db.columns.FileColumns;
import app.media.cache.MediaLoadRequest;
import app.common.CollectionUtil;
import app.util2.CharSequenceUtil;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.ValidatorUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Static helpers (query, delete, getCount) come from BaseDao and take the database as an argument.
 * Some instance methods fall back to dbHelper's writable or readable database when none is passed.
 */
public class MediaDao extends BaseDao {

    /**
     * Shared selection fragments. Each is padded with spaces so it can be joined with AND without
     * extra padding. The %d ones are formatted with Locale.US so the type codes come out as ASCII
     * digits whatever the default locale is.
     */
    public static final String imageOrVideoSelection = String.format(Locale.US, " (%s = %d OR %s = %d) ",
            "file_type", MediaCategory.IMAGE.code,
            "file_type", MediaCategory.VIDEO.code);

    public static final String imageSelection = String.format(Locale.US, " (%s = %d) ",
            "file_type", MediaCategory.IMAGE.code);

    public static final String videoSelection = String.format(Locale.US, " (%s = %d) ",
            "file_type", MediaCategory.VIDEO.code);

    /**
     * Audio covers both the MUSIC and RECORD categories; queryByParentDirectory and
     * deleteMarkedDeletedAudio filter with this pair.
     */
    public static final String audioSelection = String.format(Locale.US, " (%s = %d OR %s = %d) ",
            "file_type", MediaCategory.MUSIC.code,
            "file_type", MediaCategory.RECORD.code);

    /**
     * Null tests on the two name columns tell which halves a row has: local_file_name IS NULL
     * means server-only, server_file_name IS NULL means local-only, and
     * serverAndLocalNotNullSelection picks rows that hold both.
     */
    public static final String localFileNullSelection = String.format(" %s IS NULL ",
            "local_file_name");

    public static final String serverFileNullSelection = String.format(" %s IS NULL ",
            "server_file_name");

    public static final String serverAndLocalNotNullSelection = String.format(" %s IS NOT NULL AND %s IS NOT NULL ",
            "server_file_name", "local_file_name");

    public static final String localFileNotNullSelection = String.format(" %s IS NOT NULL ",
            "local_file_name");

    public static final String serverFileNotNullSelection = String.format(" %s IS NOT NULL ",
            "server_file_name");

    /**
     * auto_upload_requested is stored as 0 or 1; markAutoUploadRequested sets it and
     * clearAutoUploadRequested resets it.
     */
    public static final String autoUploadNotRequestedSelection = String.format(" %s = 0 ",
            "auto_upload_requested");

    public static final String autoUploadRequestedSelection = String.format(" %s = 1 ",
            "auto_upload_requested");

    /**
     * Keeps rows whose thumbnail_uri is longer than three characters. For a NULL uri, length() is
     * NULL and the comparison is not true, so those rows are left out as well.
     */
    public static final String thumbnailSelection = String.format(" length(%s) > 3 ",
            "thumbnail_uri");

    /**
     * Must be a SQLiteOpenHelper at run time, because getWritableDb and getReadableDb cast it; any
     * other DatabaseSource fails there with ClassCastException.
     */
    public DatabaseSource dbHelper;

    public MediaDao(DatabaseSource dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Finds the server-only row (local_file_name IS NULL) that a locally found item should merge
     * into, or returns null. A null hash returns null before any query runs. For an image whose
     * local file name yields a burst group, the match also needs server_file_name equal to that
     * local name. Any other item only matches rows with no burst_group. The hash must be equal
     * either way, and only the first hit is returned.
     */
    public static SyncedMediaItem findLocalMergeTarget(SQLiteDatabase db, SyncedMediaItem mediaItem) throws IllegalStateException {
        if (mediaItem.hash == null) {
            return null;
        }
        // Only images are tested for a burst pattern; videos and audio always take the burst_group
        // IS NULL branch.
        String burstGroupId = mediaItem.getType() == MediaCategory.IMAGE
                ? CollectionUtil.burstGroupPattern(mediaItem.localData.fileName) : null;

        ArrayList<String> selectionArgs = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        String columns = CloudUtils.joinArray(FileColumns.columns, ",");
        sb.append("SELECT ").append(columns).append(" FROM media").append(" WHERE ");
        if (burstGroupId != null) {
            sb.append("local_file_name" + " IS NULL AND " +
                    "server_file_name" + "=?");
            selectionArgs.add(mediaItem.localData.fileName);
        } else {
            sb.append("local_file_name" + " IS NULL AND " +
                    "burst_group" + " IS NULL");
        }
        sb.append(" AND ")
                .append("hash")
                .append("=?");
        selectionArgs.add(mediaItem.hash);
        sb.append(" LIMIT 1");
        // toMediaItemList closes the cursor, so the raw query needs no separate cleanup.
        ArrayList<SyncedMediaItem> duplicateItems = toMediaItemList(db.rawQuery(sb.toString(), selectionArgs
                .toArray(new String[0])));
        return !CollectionUtil.isEmpty(duplicateItems) ? duplicateItems.get(0) : null;
    }

    /**
     * Counts the distinct duple groups among rows matching where that have no server counterpart.
     * Each L row is left-joined to media rows R that have the same hash and file_type and count as
     * its server copy: for a burst row, R's server_file_name equals L's local_file_name; otherwise
     * R has a server_file_id and neither row has a burst_group. R.duple_media_id IS NULL keeps
     * only L rows with no such R. Example: a group A with three unmatched rows and a group B whose
     * two rows both have server copies give 1.
     */
    public static String buildDuplicateCountSql(String where) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ").append("media");
        sb.append(" WHERE ");
        sb.append(where);
        StringBuilder query = new StringBuilder();
        query.append("SELECT COUNT (DISTINCT L.duple_media_id) FROM (");
        query.append(sb);
        query.append(") AS L LEFT OUTER JOIN ")
                .append("media");
        query.append(" AS R ON L.");
        query.append("hash").append("=R.").append("hash");
        query.append(" AND L.");
        query.append("file_type").append("=R.").append("file_type");
        query.append(" AND ((L.").append("burst_group").append(" IS NOT NULL AND L.")
                .append("local_file_name")
                .append("=R.").append("server_file_name").append(") OR (L.")
                .append("burst_group").append(" IS NULL AND R.")
                .append("server_file_id")
                .append(" IS NOT NULL AND R.")
                .append("burst_group").append(" IS NULL)) ");
        query.append("WHERE R.").append("duple_media_id").append(" IS NULL");
        return query.toString();
    }

    /**
     * Rows the user asked to upload whose server copy is flagged server_deleted;
     * buildServerDeletedSelection appends it.
     */
    public static String buildRequestedServerDeletedSelection() {
        return autoUploadRequestedSelection + String.format(" AND %s = 1 ", "server_deleted");
    }

    /**
     * Stores a locally found item. When findLocalMergeTarget finds a server-only row with the same
     * content, the local data is merged into it (SyncSource.LOCAL) and that row is rewritten by
     * unique id. Otherwise a new row is inserted through insertMediaData. Returns false when the
     * insert fails or the merge update changes no row.
     */
    public boolean insertWithMerge(SQLiteDatabase db, SyncedMediaItem item, boolean autoUploadRequested) {
        SyncedMediaItem targetItem = findLocalMergeTarget(db, item);
        if (targetItem == null) {
            return insertMediaData(db, item, autoUploadRequested);
        } else {
            targetItem.mergeFrom(item, SyncedMediaItem.SyncSource.LOCAL);
            int update = updateByUniqueId(db, targetItem.toContentValues(false), targetItem.uniqueId);
            if (update > 0) {
                return true;
            } else {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("MediaDAO", "" +
                            "[insertImageVideoAudioMediaDataWithMergeInTransaction] Error while \n" +
                            "merging local data to server data : " +
                            item.serverData.serverFileName);
                }
                return false;
            }
        }
    }

    /**
     * Inserts one row and sets its duple_media_id. For an image or video with a display name, an
     * existing group is looked up first. If none is found, the row starts its own group, whose id
     * becomes its own row id. Returns true when the insert produced a row id. A null item returns
     * false. With a null db the lookup can still run on the readable database, but no insert is
     * made and false is returned.
     */
    public final boolean insertMediaData(SQLiteDatabase db, SyncedMediaItem item, boolean autoUploadRequested) {
        if (item == null) {
            return false;
        }
        MediaCategory type = item.getType();
        String fileName = item.getDisplayName();
        String hash = item.hash;
        boolean hasLocalFile = item.hasLocalFile();
        String dupleId = null;

        if (type == MediaCategory.IMAGE || type == MediaCategory.VIDEO) {
            // The group lookup only reads, so it can use the readable database when the caller
            // passes no db.
            SQLiteDatabase readableDatabase = db != null ? db : getReadableDb();

            if (fileName != null) {
                String burstGroupId = null;
                if (type == MediaCategory.IMAGE) {
                    burstGroupId = CollectionUtil.burstGroupPattern(fileName);
                }
                // A burst image joins any row of the same file_type whose burst_group matches the
                // burst id through LIKE, whatever its hash.
                if (burstGroupId != null) {
                    ArrayList<String> selectionArgs = new ArrayList<String>();
                    StringBuilder sb = new StringBuilder();
                    sb.append("SELECT duple_media_id FROM media").append(" WHERE ")
                            .append("file_type").append("=")
                            .append(type.code).append(" AND ")
                            .append("burst_group").append(" LIKE ?");
                    selectionArgs.add(burstGroupId);
                    sb.append(" LIMIT 1");
                    Cursor c = null;
                    try {
                        c = readableDatabase.rawQuery(sb.toString(), selectionArgs
                                .toArray(new String[0]));
                        if (c != null && c.moveToFirst()) {
                            dupleId = c.getString(0);
                        }
                    } finally {
                        CommonUtils.closeQuietly(c);
                    }
                } else if (hash != null) {
                    ArrayList<String> selectionArgs = new ArrayList<String>();
                    StringBuilder sb = new StringBuilder();
                    // With a local file, every hash match is read (no LIMIT) so each candidate's
                    // file can be checked on disk; without one, the first match is enough.
                    if (hasLocalFile) {
                        sb.append("SELECT duple_media_id, parent_directory, local_file_name FROM media");
                    } else {
                        sb.append("SELECT duple_media_id FROM media");
                    }
                    sb.append(" WHERE ").append("file_type")
                            .append("=").append(type.code).append(" AND ")
                            .append("hash").append("=?");
                    selectionArgs.add(hash);
                    sb.append(" AND ").append("burst_group")
                            .append(" IS NULL");
                    if (!hasLocalFile) {
                        sb.append(" LIMIT 1");
                    }
                    Cursor c = null;
                    try {
                        c = readableDatabase.rawQuery(sb.toString(), selectionArgs
                                .toArray(new String[0]));
                        if (hasLocalFile) {
                            if (c != null) {
                                // take the first group whose local file still exists (or has no path)
                                while (c.moveToNext()) {
                                    String candidateId = c.getString(0);
                                    String parentPath = c.getString(1);
                                    String fileNamePath = c.getString(2);
                                    // A candidate counts when its row has no local path or its
                                    // file still exists. Rows whose file is gone from disk are
                                    // skipped, and if none qualify the item starts a new group.
                                    if (parentPath == null || fileNamePath == null
                                            || new File(parentPath, fileNamePath).exists()) {
                                        dupleId = candidateId;
                                        break;
                                    }
                                }
                            }
                        } else {
                            if (c != null && c.moveToFirst()) {
                                dupleId = c.getString(0);
                            }
                        }
                    } finally {
                        CommonUtils.closeQuietly(c);
                    }
                }
            }
        }

        // No group was found, so System.nanoTime() serves as a temporary id that is distinct in
        // practice until the row id is known after the insert.
        if (dupleId == null) {
            item.dupleMediaId = String.valueOf(System.nanoTime());
        } else {
            item.dupleMediaId = dupleId;
        }

        ContentValues values = item.toContentValues(true);
        // The flag is put after toContentValues, so it overrides any value that call wrote for
        // this column.
        values.put("auto_upload_requested", autoUploadRequested ? 1 : 0);

        long rowId;
        if (db != null) {
            try {
                // Insert exceptions are logged and mapped to -1, the same value
                // SQLiteDatabase.insert returns on failure, so both cases end in the false branch
                // below.
                rowId = db.insert("media", null, values);
            } catch (Exception e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("BaseDAO", "_insertDatabase() failed", e);
                }
                rowId = -1L;
            }
        } else {
            rowId = -1L;
        }

        if (rowId > -1L) {
            // Example: a new photo with no matching group is inserted with its nanoTime id. The
            // insert returns row 42, so duple_media_id is rewritten to 42 and the photo forms a
            // group of one. The row id returned by insert is used here as the unique_id.
            if (dupleId == null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("duple_media_id", rowId);
                updateByUniqueId(db, contentValues, rowId);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets auto_upload_requested to 1 on the rows with the items' unique ids and returns the
     * number of rows changed. An empty list returns 0 without opening the database.
     */
    public int markAutoUploadRequested(ArrayList<LocalFileItem> items) {
        if (ValidatorUtil.isEmptyList(items))
            return 0;

        int updated = 0;

        SQLiteDatabase writableDatabase = getWritableDb();

        ContentValues values = new ContentValues();
        values.put("auto_upload_requested", 1);

        ArrayList<Long> uniqueIdList = new ArrayList<>();
        for (LocalFileItem mediaItem : items) {
            uniqueIdList.add(mediaItem.uniqueId);
        }
        int count = uniqueIdList.size();
        int chunkCount = CollectionUtil.chunkCount(count);
        // CollectionUtil.chunkCount splits the ids, and buildInClause turns chunk i into an IN
        // clause on unique_id. All chunks run in one transaction, and setTransactionSuccessful is
        // reached only if no chunk threw.
        writableDatabase.beginTransaction();
        try {
            for (int i = 0; i < chunkCount; i++) {
                updated += updateMedia(writableDatabase,
                        CollectionUtil.buildInClause(i, count, "unique_id",
                                uniqueIdList), null, values);
            }
            writableDatabase.setTransactionSuccessful();
        } finally {
            AbsCloudBaseDatabaseHelper.endTransactionSafely(writableDatabase);
        }
        return updated;
    }

    /**
     * Resets the flag for one file_type. Only rows that are still flagged match, so the returned
     * count is the number actually cleared.
     */
    public int clearAutoUploadRequested(MediaCategory mediaType) {
        SQLiteDatabase writableDatabase = getWritableDb();
        ContentValues values = new ContentValues();
        values.put("auto_upload_requested", 0);
        String where = String.format(Locale.US, " %s=%d AND %s=1 ",
                "file_type", mediaType.code,
                "auto_upload_requested");
        return updateMedia(writableDatabase, where, null, values);
    }

    /**
     * Applies only to rows that also have a local file. Their server columns are overwritten with
     * SyncedMediaItem.createServerContentValues() and server_deleted is set, so the local half
     * survives. Server-only rows are left to deleteByServerFileId.
     */
    public int markServerDeletedByServerId(SQLiteDatabase db, long serverFileId) {
        String where = String.format(Locale.US, "%s = %d", "server_file_id", serverFileId);
        where = CloudUtils.combineSelection(localFileNotNullSelection, where);
        ContentValues values = SyncedMediaItem.createServerContentValues();
        values.put("server_deleted", 1);
        return updateMedia(db, where, null, values);
    }

    /**
     * Same as markServerDeletedByServerId but selected by unique_id; a row without a local file is
     * left unchanged and 0 is returned.
     */
    public int markServerDeletedByUniqueId(SQLiteDatabase db, long uniqueId) {
        String where = String.format(Locale.US, "%s = %d", "unique_id", uniqueId);
        where = CloudUtils.combineSelection(localFileNotNullSelection, where);
        ContentValues values = SyncedMediaItem.createServerContentValues();
        values.put("server_deleted", 1);
        return updateMedia(db, where, null, values);
    }

    public SQLiteDatabase getWritableDb() {
        return ((SQLiteOpenHelper) dbHelper).getWritableDatabase();
    }

    public SQLiteDatabase getReadableDb() {
        return ((SQLiteOpenHelper) dbHelper).getReadableDatabase();
    }

    /**
     * All image and video rows of one duplicate group, oldest shooting time first, with the same
     * ordering as queryDuplicateGroup.
     */
    public ArrayList<MediaData> getDuplicateGroupMedia(String dupleMediaId) throws IllegalStateException {
        return toMediaDataList(queryDuplicateGroup(getReadableDb(), dupleMediaId, null));
    }

    /**
     * Sets deleted = 1 on every row that has a local file and returns the count. Other methods act
     * on this flag: deleteMarkedDeleted and deleteMarkedDeletedAudio remove flagged rows with no
     * server file, clearDeletedFlag turns flagged image or video rows with a server file back into
     * server-only rows, and getDeletedMedia lists flagged rows that have both halves.
     */
    public int markAllDeleted(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        return updateMedia(db, localFileNotNullSelection, null, values);
    }

    /**
     * Server rows whose hash also belongs to an image or video row that has both a local and a
     * server file. The outer query has no type filter of its own, so it returns every server row
     * sharing such a hash. There is no ROW_COUNT column here, so toGalleryMediaList gets -1 as its
     * count index.
     */
    public ArrayList<GalleryMediaData> getDuplicateHashMedia() {
        Cursor cursor;
        StringBuilder middle = new StringBuilder();

        middle.append("SELECT * FROM ")
                .append("media").append(" WHERE ")
                .append("hash").append(" IN (SELECT ")
                .append("hash").append(" FROM ")
                .append("media").append(" WHERE ");
        middle.append(localFileNotNullSelection).append(" AND ").append(serverFileNotNullSelection);
        middle.append(" AND ").append(imageOrVideoSelection).append(" AND ").append("hash").append(" IS NOT NULL");

        middle.append(") AND ").append(serverFileNotNullSelection);

        cursor = getReadableDb().rawQuery(middle.toString(), null);

        return toGalleryMediaList(cursor);
    }

    /**
     * Reads every row as GalleryMediaData with count index -1 (no count column) and closes the
     * cursor even if reading throws; a null cursor gives an empty list.
     */
    public static ArrayList<MediaData> toMediaDataList(Cursor cursor) {
        ArrayList<MediaData> result;
        try {
            result = new ArrayList<MediaData>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    GalleryMediaData mediaData = GalleryMediaData
                            .fromCursor(cursor, -1);
                    result.add(mediaData);
                }
            }
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * The path is escaped into a SQL literal with sqlEscapeString rather than bound.
     * queryMediaWithSelection then limits the rows to images and videos.
     */
    public ArrayList<MediaData> getMediaInDirectory(String path) {
        Cursor cursor;

        String where = String.format(" %s = %s ", "parent_directory",
                DatabaseUtils.sqlEscapeString(path));

        cursor = queryMediaWithSelection(getReadableDb(), where, null, null, null);
        return toMediaDataList(cursor);
    }

    /**
     * Server-side counterpart of insertWithMerge. findByHashAndPath looks for a local-only row
     * with the same content; if one is found, the server data is merged into it and server_deleted
     * is reset to 0. Otherwise a new row is inserted with auto upload not requested.
     */
    public boolean insertServerWithMerge(SQLiteDatabase db, SyncedMediaItem mediaItem) {
        SyncedMediaItem targetItem = findByHashAndPath(db, mediaItem, null);
        if (targetItem == null) {
            return insertMediaData(db, mediaItem, false);
        } else {
            targetItem.mergeFrom(mediaItem, SyncedMediaItem.SyncSource.SERVER);
            ContentValues values = targetItem.toContentValues(false);
            values.put("server_deleted", 0);
            int update = updateByUniqueId(db, values, targetItem.uniqueId);
            boolean result = update > 0;
            if (!result) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("MediaDAO", "" +
                            "[insertImageVideoAudioMediaDataWithMergeInTransaction] Error while \n" +
                            "merging server data to local data : " +
                            mediaItem.localData.fileName);
                }
            }
            return result;
        }
    }

    /**
     * Local image and video rows with a hash that do have a server counterpart under the join rule
     * of buildDuplicateCountSql; the WHERE is the inverse test, R.duple_media_id IS NOT NULL.
     * GROUP BY L.unique_id keeps one output row per local row when several server rows match.
     */
    public ArrayList<SyncedMediaItem> getDuplicatedLocalMedia()
            throws IllegalStateException {
        Cursor cursor;
        StringBuilder subQuery = new StringBuilder();
        subQuery.append("SELECT * FROM ")
                .append("media").append(" WHERE ");
        subQuery.append(localFileNotNullSelection).append(" AND ").append(imageOrVideoSelection)
                .append(" AND ").append("hash").append(" IS NOT NULL");

        StringBuilder query = new StringBuilder();
        query.append("SELECT L.* FROM (");
        query.append(subQuery);
        query.append(") AS L LEFT OUTER JOIN ")
                .append("media");
        query.append(" AS R ON L.").append("hash").append("=R.").append("hash");
        query.append(" AND L.").append("file_type").append("=R.").append("file_type");
        query.append(" AND ((L.").append("burst_group").append(" IS NOT NULL AND L.").append("local_file_name")
                .append("=R.").append("server_file_name").append(") OR (L.").append("burst_group").append(" IS NULL AND R.")
                .append("server_file_id").append(" IS NOT NULL AND R.").append("burst_group").append(" IS NULL)) ");
        query.append("WHERE R.").append("duple_media_id").append(" IS NOT NULL ");
        query.append("GROUP BY L.").append("unique_id");
        cursor = getReadableDb().rawQuery(query.toString(), null);

        return toMediaItemList(cursor);

    }

    /**
     * Selects FileColumns.columns from media, with the caller's selection combined with the
     * image-or-video filter through CloudUtils.combineSelection. selectionArgs bind only the
     * caller's placeholders.
     */
    public static Cursor queryMediaWithSelection(SQLiteDatabase database,
                                                 String selection,
                                                 String[] selectionArgs,
                                                 String orderBy,
                                                 String limit) {
        selection = CloudUtils.combineSelection(selection, imageOrVideoSelection);
        return queryMedia(database, FileColumns.columns, selection,
                selectionArgs, null, orderBy, limit);
    }

    /**
     * Same read-and-close pattern as toMediaDataList, building LocalFileItem objects.
     */
    public static ArrayList<LocalFileItem> toLocalFileItemList(Cursor cursor) throws IllegalStateException {

        ArrayList<LocalFileItem> list;

        try {
            list = new ArrayList<LocalFileItem>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    LocalFileItem mediaItem = LocalFileItem
                            .fromCursor(cursor);
                    list.add(mediaItem);
                }
            }
        } finally {
            CommonUtils.closeQuietly(cursor);
        }

        return list;
    }

    /**
     * Counts distinct groups among rows that buildDisabledFolderSelection matches and that have no
     * server counterpart, through countRows.
     */
    public int countDisabledFolderCandidates(MediaCategory mediaType, long fromTime) {
        return countRows(buildDisabledFolderSelection(mediaType, fromTime));
    }

    /**
     * Counts duplicate groups, not rows: five image and video rows spread over three
     * duple_media_id values give 3. A null cursor or an empty result leaves the initial 0.
     */
    public int countDistinctImageVideo(SQLiteDatabase db) {
        Cursor cursor = null;
        String selection = CloudUtils.combineSelection(null, imageOrVideoSelection);
        int count = 0;
        try {
            cursor = query(db, "media", new String[] { "COUNT (DISTINCT duple_media_id) AS ROW_COUNT" },
                    selection, null, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex("ROW_COUNT");
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(columnIndex);
                }
            }
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
        return count;
    }

    /**
     * WHERE fragment for local-only rows of one type that were not requested for upload, were
     * modified at or after fromTime, have a hash, lie outside StoragePaths.rootDir and its
     * subfolders, and whose folder row in image_video_folder has auto_upload_enabled 0. A row
     * whose folder has no entry there gets NULL from the subquery, and NULL = 0 is not true, so
     * that row is excluded.
     */
    public static String buildDisabledFolderSelection(MediaCategory mediaType, long fromTime) {
        StringBuilder selection = new StringBuilder();
        selection.append(serverFileNullSelection).append(" AND ")
                .append("file_type").append(" = ")
                .append(mediaType.code).append(" AND ");
        StringBuilder condition = new StringBuilder();
        condition.append(autoUploadNotRequestedSelection).append(" AND ").append("modified_ymdt")
                .append(" >= ").append(fromTime);
        // rootDir itself is excluded by the != test and its subfolders by NOT LIKE rootDir +
        // separator + '%'. buildRootFolderSelection uses the same two tests the other way round.
        condition.append(" AND ").append("parent_directory").append("!=")
                .append(DatabaseUtils.sqlEscapeString(StoragePaths.rootDir))
                .append(" AND ").append("parent_directory").append(" NOT LIKE ")
                .append(DatabaseUtils.sqlEscapeString(StoragePaths.rootDir + File.separator + "%"))
                .append(" AND (")
                .append("SELECT auto_upload_enabled FROM image_video_folder WHERE folder_path=parent_directory")
                .append(") = 0");
        selection.append(condition.toString());
        return selection.append(String.format(" AND %s IS NOT NULL ", "hash")).toString();
    }

    /**
     * Distinct groups among rows matching where that have no server copy, as built by
     * buildDuplicateCountSql; the count query runs on the readable database.
     */
    public final int countRows(String where) {
        return getCount(getReadableDb(), buildDuplicateCountSql(where), null);
    }

    /**
     * Plain row count (count(*)) of media rows matching where, with optional bound args. A null
     * cursor or empty result gives 0, and the cursor is closed in all cases.
     */
    public static int countRowsWhere(SQLiteDatabase db, String where, String[] selectionArgs) {
        Cursor cursor = null;
        int count = 0;

        try {
            cursor = query(db, "media",
                    new String[] { "count(*) AS ROW_COUNT" }, where, selectionArgs, null,
                    null, null);

            if (cursor == null) {
                return count;
            }

            int columnIndex = cursor.getColumnIndex("ROW_COUNT");
            if (cursor.moveToFirst()) {
                count = cursor.getInt(columnIndex);
            }
        } finally {
            CommonUtils.closeQuietly(cursor);
        }

        return count;
    }

    /**
     * First image or video row with this server_file_id, or null when none exists.
     */
    public SyncedMediaItem getByServerFileId(SQLiteDatabase db, long serverFileId) {
        String where = String.format(Locale.US, " %s = %d ",
                "server_file_id", serverFileId);
        ArrayList<SyncedMediaItem> medias = toMediaItemList(queryImageVideoCursor(
                db, where, null, null, null));
        return CollectionUtil.isEmpty(medias) ? null : medias.get(0);
    }

    /**
     * Runs insertServerDataInTransaction in its own transaction on the writable database.
     * setTransactionSuccessful is reached even when that call returns false, because each false
     * path writes nothing. An exception skips it and propagates once the transaction is ended.
     */
    public boolean insertInTransaction(SyncedMediaItem mediaItem, String localPath) throws SQLiteException {
        SQLiteDatabase writableDatabase = getWritableDb();
        writableDatabase.beginTransaction();
        boolean successful;
        try {
            successful = insertServerDataInTransaction(writableDatabase, mediaItem, localPath);
            writableDatabase.setTransactionSuccessful();
        } finally {
            AbsCloudBaseDatabaseHelper.endTransactionSafely(writableDatabase);
        }
        return successful;
    }

    /**
     * Same local-only, not-requested, time and hash conditions as buildDisabledFolderSelection,
     * but for rows inside StoragePaths.rootDir or a folder under it, and with no folder-table
     * check.
     */
    public static String buildRootFolderSelection(MediaCategory mediaType, long fromTime) {
        StringBuilder selection = new StringBuilder();
        selection.append(serverFileNullSelection).append(" AND ")
                .append("file_type").append(" = ")
                .append(mediaType.code).append(" AND ");
        StringBuilder condition = new StringBuilder();
        condition.append(autoUploadNotRequestedSelection).append(" AND ").append("modified_ymdt")
                .append(" >= ").append(fromTime);
        condition.append(" AND (")
                .append("parent_directory").append("=").append(DatabaseUtils.sqlEscapeString(StoragePaths.rootDir)).append(" OR ")
                .append("parent_directory").append(" LIKE ").append(DatabaseUtils.sqlEscapeString(StoragePaths.rootDir + File.separator + "%")).append(")");
        selection.append(condition.toString());
        return selection.append(String.format(" AND %s IS NOT NULL ", "hash")).toString();
    }

    /**
     * Turns a load type into either a WHERE fragment or a whole SELECT statement (ordinals 4 and
     * 12). Callers check for a leading "SELECT" and wrap the whole statement as a subquery. params
     * must hold exactly type.priority values, or IllegalArgumentException is thrown; a null params
     * counts as zero. Ordinals without a case return null, which callers hand to
     * CloudUtils.combineSelection.
     */
    public static String buildSelectionForQuery(MediaLoadRequest.LoadType type, Object... params) {

        int paramLength = (params != null) ? (params.length) : 0;

        if (type.priority != paramLength) {
            throw new IllegalArgumentException("Illegal Parameter");
        }

        switch (type.ordinal()) {
            // Cases are keyed by ordinal(), so reordering the LoadType constants changes which
            // selection each type receives.
            case 2: {
                return imageSelection;
            }
            case 3: {
                return videoSelection;
            }
            case 4: {
                // Local image and video rows with a hash that have no server counterpart. It is
                // the same join as buildDuplicateQuery but over all local rows, without a time or
                // folder condition.
                StringBuilder sb = new StringBuilder();
                sb.append("SELECT * FROM ")
                        .append("media").append(" WHERE ")
                        .append(localFileNotNullSelection).append(" AND ").append(imageOrVideoSelection)
                        .append(" AND ").append("hash").append(" IS NOT NULL");

                StringBuilder query = new StringBuilder();
                query.append("SELECT L.* FROM (");
                query.append(sb);
                query.append(") AS L LEFT OUTER JOIN ")
                        .append("media");
                query.append(" AS R ON L.").append("hash").append("=R.").append("hash");
                query.append(" AND L.").append("file_type").append("=R.").append("file_type");
                query.append(" AND ((L.").append("burst_group").append(" IS NOT NULL AND L.").append("local_file_name")
                        .append("=R.").append("server_file_name").append(") OR (L.").append("burst_group").append(" IS NULL AND R.")
                        .append("server_file_id").append(" IS NOT NULL AND R.").append("burst_group").append(" IS NULL)) ");
                query.append("WHERE R.").append("duple_media_id").append(" IS NULL");
                return query.toString();
            }
            case 5: {
                return serverFileNotNullSelection + " AND " + imageOrVideoSelection;
            }
            case 6: {
                return serverFileNotNullSelection + " AND " + imageSelection;
            }
            case 7: {
                return serverFileNotNullSelection + " AND " + videoSelection;
            }
            case 8: {
                // Cases 8 to 10 repeat cases 5 to 7 with thumbnailSelection added.
                return serverFileNotNullSelection + " AND " + imageOrVideoSelection + " AND " + thumbnailSelection;
            }
            case 9: {
                return serverFileNotNullSelection + " AND " + imageSelection + " AND " + thumbnailSelection;
            }
            case 10: {
                return serverFileNotNullSelection + " AND " + videoSelection + " AND " + thumbnailSelection;
            }
            case 11: {
                // params[0] must be the String folder path. It is escaped into the SQL text, and
                // the result matches rows of that exact parent_directory.
                String value = (String) params[0];
                return String.format(" %s = %s ", "parent_directory", DatabaseUtils.sqlEscapeString(value));
            }
            case 12: {
                // params are the media type, the group type (101 to 104) and the end time, in that
                // order. The casts throw ClassCastException for other types, and a null Integer or
                // Long fails when unboxed.
                return buildDuplicateQuery((MediaCategory) params[0], (Integer) params[1], (Long) params[2]);
            }
            case 13: {
                // params are fromTime and toTime, both inclusive bounds on shooting_ymdt, then a
                // list of model values; a null entry matches rows where both model and s_model are
                // NULL. Example: 1000, 2000 and [null, "A"] give (shooting_ymdt >= 1000 AND
                // shooting_ymdt <= 2000) AND ( coalesce(model,s_model) IS NULL OR
                // coalesce(model,s_model) = 'A' ).
                long fromTime = (Long) params[0];
                long toTime = (Long) params[1];
                @SuppressWarnings("unchecked")
                List<String> models = (ArrayList<String>) params[2];
                StringBuilder buff = new StringBuilder(String.format(Locale.US, " (%s >= %d AND %s <= %d) ",
                        "shooting_ymdt",
                        fromTime,
                        "shooting_ymdt",
                        toTime));

                buff.append(" AND ").append("( ");
                int count = models.size();
                for (int i = 0; i < count; i++) {
                    String model = models.get(i);
                    if (i != 0) {
                        buff.append("OR");
                    }
                    if (model == null) {
                        buff.append(String.format(" %s IS NULL ",
                                "coalesce(model,s_model)"));
                    } else {
                        buff.append(String.format(" %s = %s ",
                                "coalesce(model,s_model)",
                                DatabaseUtils.sqlEscapeString(model)));
                    }
                }
                buff.append(" )");
                return buff.toString();
            }
            default: {
                return null;
            }
        }

    }

    /**
     * Image and video rows with both a local and a server file whose deleted flag is set, for
     * example by markAllDeleted.
     */
    public ArrayList<SyncedMediaItem> getDeletedMedia(SQLiteDatabase db) {
        String where = serverAndLocalNotNullSelection + String.format(" AND %s=1 ", "deleted");
        return toMediaItemList(queryImageVideoCursor(db, where, null, null, null));
    }

    /**
     * Local-only rows of one type that are not requested for upload, have a hash, and were last
     * modified strictly before toTime. Unlike the two folder-based builders, it has no folder
     * condition.
     */
    public static String buildModifiedBeforeSelection(MediaCategory mediaType, long toTime) {
        StringBuilder selection = new StringBuilder();
        selection.append(serverFileNullSelection).append(" AND ")
                .append("file_type").append(" = ")
                .append(mediaType.code).append(" AND ");
        StringBuilder condition = new StringBuilder();
        condition.append(autoUploadNotRequestedSelection).append(" AND ")
                .append("modified_ymdt")
                .append(" < ").append(toTime);
        selection.append(condition.toString());
        return selection.append(String.format(" AND %s IS NOT NULL ", "hash")).toString();
    }

    public int countByTypeModifiedBefore(MediaCategory mediaType, long beforeTime) {
        String selection = buildModifiedBeforeSelection(mediaType, beforeTime);
        return countRows(selection);
    }

    /**
     * Attaches a server item to a matching local-only row and never inserts a new one. It returns
     * false when an image or video row with this server_file_id already exists (checked on the
     * readable database), when no local-only row with the same content is found, or when the
     * update changes nothing. With localPath given, findByHashAndPath prefers the candidate whose
     * local file is at that path.
     */
    public final boolean insertServerDataInTransaction(SQLiteDatabase db, SyncedMediaItem mediaItem, String localPath) throws IllegalStateException {
        MediaData dbData = getMediaByServerId(mediaItem.serverData.serverFileId);
        if (dbData != null)
            return false;

        SyncedMediaItem targetItem = findByHashAndPath(db, mediaItem, localPath);

        if (targetItem != null) {
            targetItem.mergeFrom(mediaItem, SyncedMediaItem.SyncSource.SERVER);

            ContentValues values = targetItem.toContentValues(false);
            values.put("server_deleted", 0);
            int update = updateByUniqueId(db, values, targetItem.uniqueId);
            boolean result = update > 0;
            if (!result) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("MediaDAO", "" +
                            "[insertImageVideoServerDataInTransaction] Error while \n" +
                            "merging server data to local data : " +
                            mediaItem.localData.fileName);
                }
            }
            return result;
        }

        return false;
    }

    /**
     * Deletes audio rows (music or record) that are flagged deleted and have no server file;
     * flagged rows that have a server copy are kept.
     */
    public int deleteMarkedDeletedAudio(SQLiteDatabase db) {
        String selection = String.format(Locale.US, "%s = %d",
                "deleted", 1);
        return deleteMediaWhere(db, CloudUtils.combineSelection(
                CloudUtils.combineSelection(audioSelection, selection), serverFileNullSelection), null);

    }

    /**
     * Local-only rows of one type with a hash that were requested for upload and whose
     * server_deleted flag is 1.
     */
    public static String buildServerDeletedSelection(MediaCategory mediaType) {
        StringBuilder selection = new StringBuilder();
        selection.append(serverFileNullSelection).append(" AND ")
                .append("file_type").append("=")
                .append(mediaType.code).append(" AND ")
                .append(buildRequestedServerDeletedSelection());

        return selection.append(String.format(" AND %s IS NOT NULL ", "hash")).toString();
    }

    /**
     * Deletes the row with this unique_id, of any file type.
     */
    public int deleteByUniqueId(SQLiteDatabase db, long uniqueId) {
        final String selection = String.format(Locale.US, " %s = %d ",
                "unique_id", uniqueId);
        return deleteMediaWhere(db, selection, null);
    }

    /** Rows that have a server file (SELECTION_CLOUD) or a local file (SELECTION_LOCAL). */
    public static final String SELECTION_CLOUD = serverFileNotNullSelection;
    public static final String SELECTION_LOCAL = localFileNotNullSelection;

    /** The image or video row with this unique id that also matches selection (at most one). */
    public final ArrayList<SyncedMediaItem> queryEntries(SQLiteDatabase db, String selection, long uniqueId) {
        return findByUniqueId(db, selection, uniqueId);
    }

    public final boolean insertEntry(SQLiteDatabase db, SyncedMediaItem item) {
        return insertMediaData(db, item, false);
    }

    /**
     * Makes exactly the same insertMediaData call as insertEntry, so the row gets a group just as
     * a first insert would.
     */
    public final boolean reinsertEntry(SQLiteDatabase db, SyncedMediaItem item) {
        return insertMediaData(db, item, false);
    }

    public final int deleteEntry(SQLiteDatabase db, long uniqueId) {
        return deleteByUniqueId(db, uniqueId);
    }

    /** Resets the server columns of the row with this unique id if it has a server file. */
    public final int clearCloudInfo(SQLiteDatabase db, long uniqueId) {
        String where = String.format(Locale.US, "%s = %d", "unique_id", uniqueId);
        return updateMedia(db, CloudUtils.combineSelection(SELECTION_CLOUD, where), null,
                SyncedMediaItem.createServerContentValues());
    }

    public final int update(SQLiteDatabase db, String selection, String[] selectionArgs, ContentValues values) {
        return updateMedia(db, selection, selectionArgs, values);
    }

    /**
     * A null selection returns 0 instead of reaching delete, where a null WHERE clause would
     * remove every row in media. A null db falls back to the writable database.
     */
    public final int deleteMediaWhere(SQLiteDatabase db, String selection, String[] whereArgs) {

        if (selection == null) {
            return 0;
        }

        SQLiteDatabase actualDb = (db == null) ? getWritableDb() : db;
        return delete(actualDb, "media", selection, whereArgs);

    }

    /**
     * Inserts values into any table and reports success when the insert returned a row id above
     * -1. Null values return false without a write.
     */
    public final boolean insertRow(SQLiteDatabase db, String table, ContentValues values) {
        if (values == null) {
            return false;
        }

        SQLiteDatabase actualDb = (db == null) ? getWritableDb() : db;

        return insert(actualDb, table, values) > -1L;
    }

    /**
     * Loads every image_video_folder row. When withLatest is true, each folder gets childCount set
     * to its number of distinct image and video groups and sample set to its newest item. Folders
     * are keyed by folderPath, so a repeated path keeps the last row read, and the returned list
     * follows HashMap order rather than query order. With withLatest false, sample and childCount
     * stay as readFrom left them.
     */
    public ArrayList<MediaDirectory<MediaData>> getImageFoldersWithLatest(boolean withLatest) {
        ArrayList<MediaDirectory<MediaData>> folders = queryImageFolders(null);
        HashMap<String, MediaDirectory<MediaData>> folderNameMap = new HashMap<String, MediaDirectory<MediaData>>();
        for (MediaDirectory<MediaData> directory : folders) {
            folderNameMap.put(directory.folderPath, directory);
            if (withLatest) {
                String path = directory.folderPath;

                StringBuilder folderSql = new StringBuilder();
                folderSql.append("SELECT ").append("COUNT (DISTINCT duple_media_id)");
                folderSql.append(" FROM ").append("media");
                folderSql.append(" WHERE ")
                        .append(String.format("%s=? AND %s", "parent_directory", imageOrVideoSelection));

                StringBuilder latestSql = new StringBuilder();
                String columns = CloudUtils.joinArray(FileColumns.columns, ",");
                latestSql.append("SELECT ").append(columns).append(" FROM ").append("media").append(" WHERE ")
                        .append(String.format("%s=? AND %s", "parent_directory", imageOrVideoSelection))
                        .append(" ORDER BY ").append("shooting_ymdt DESC")
                        .append(", ").append(" coalesce(local_file_name,server_file_name) DESC")
                        .append(" LIMIT 1");

                // folder item count joined with the folder's latest item
                String sql = "SELECT * FROM (" + folderSql + "), (" + latestSql + ")";

                Pair<MediaData, Integer> countLatestPair = null;
                // Each subquery has one placeholder, so the path is bound twice. The cross join
                // yields one row: column 0 holds the group count, followed by the newest item's
                // columns for GalleryMediaData.fromCursor. A folder with no image or video rows
                // has no newest row, so the join is empty and no pair is built.
                Cursor c = getReadableDb().rawQuery(sql, new String[] { path, path });
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {
                            int count = c.getInt(0);
                            if (count > 0) {
                                GalleryMediaData mediaData = GalleryMediaData
                                        .fromCursor(c, -1);
                                countLatestPair = new Pair<MediaData, Integer>(mediaData, count);
                            }
                        }
                    } catch (Exception e) {
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.error("MediaDAO", "getGroupedImageVideoMediaDataInfo", e);
                        }
                    } finally {
                        CommonUtils.closeQuietly(c);
                    }
                }

                // A query error or an empty folder falls back to no sample and a count of 0.
                if (countLatestPair == null) {
                    countLatestPair = new Pair<MediaData, Integer>(null, 0);
                }
                MediaData sample = countLatestPair.first;
                int count = countLatestPair.second;
                directory.sample = sample;
                directory.childCount = count;
            }
        }

        return new ArrayList<MediaDirectory<MediaData>>(folderNameMap.values());
    }

    /**
     * Counts items per local date, month or year, newest first, for one load type. Each key is a
     * shooting_ymdt value that SQLite takes from one row of the bucket (a bare column beside an
     * aggregate), and each value is the bucket's size. Returns null only for a null dataType.
     * Query errors are logged, and the entries read so far are returned.
     */
    public LinkedHashMap<Long, Integer> getDateItemCounts(
            Granularity dataType, MediaLoadRequest.LoadType mode, boolean isDuplMerge, Object... params) {

        Cursor cursor = null;

        if (dataType == null)
            return null;

        String selection = buildSelectionForQuery(mode, params);
        DateFolderFormat format;
        // Granularity ordinals 1, 2 and 3 map to DATE, MONTH and YEAR. Any other ordinal leaves
        // format null, and the whole selection is counted as one bucket.
        switch (dataType.ordinal()) {
            case 1:
                format = DateFolderFormat.DATE;
                break;
            case 2:
                format = DateFolderFormat.MONTH;
                break;
            case 3:
                format = DateFolderFormat.YEAR;
                break;
            default:
                format = null;
                break;
        }

        LinkedHashMap<Long, Integer> result = new LinkedHashMap<Long, Integer>();

        StringBuilder sb;

        // A whole SELECT from buildSelectionForQuery becomes a subquery, while a plain fragment
        // becomes the WHERE of a query on media; both paths keep only images and videos.
        if (selection != null && selection.startsWith("SELECT")) {
            sb = new StringBuilder();
            sb.append("SELECT ");
            // With isDuplMerge, each duple group contributes one row at its latest shooting time,
            // so three copies of one photo count once.
            if (isDuplMerge) {
                sb.append("MAX(shooting_ymdt) AS shooting_ymdt");
            } else {
                sb.append("shooting_ymdt");
            }
            sb.append(" FROM (").append(selection).append(")");
            sb.append(" WHERE ").append(imageOrVideoSelection);
        } else {
            selection = CloudUtils.combineSelection(selection, imageOrVideoSelection);
            sb = new StringBuilder();
            sb.append("SELECT ");
            if (isDuplMerge) {
                sb.append("MAX(shooting_ymdt) AS shooting_ymdt");
            } else {
                sb.append("shooting_ymdt");
            }
            sb.append(" FROM ").append("media")
                    .append(" WHERE ").append(selection);
        }

        if (isDuplMerge) {
            sb.append(" GROUP BY ");
            sb.append("duple_media_id");
        }

        final String queryString = sb.toString();

        SQLiteDatabase database = getReadableDb();

        try {
            if (format != null) {
                // shooting_ymdt holds milliseconds, so it is divided by 1000 for 'unixepoch' and
                // shifted with 'localtime' before strftime builds the bucket key. If
                // format.pattern yields one key per day, three photos taken on the same local day
                // give one row with ROW_COUNT 3.
                cursor = database.query("(" + queryString + ") result",
                        new String[] { "shooting_ymdt", "count(*) AS ROW_COUNT" },
                        null, null, "strftime('" + format.pattern + "', result.shooting_ymdt/1000, 'unixepoch', 'localtime')",
                        null, "shooting_ymdt DESC");
            } else {
                // Without a format, the aggregate has no GROUP BY and returns a single row holding
                // the total count.
                cursor = database
                        .query("(" + queryString + ") result",
                                new String[] { "shooting_ymdt", "count(*) AS ROW_COUNT" }, null, null,
                                null, null, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long utcTimeBySetTimeZone = cursor.getLong(0);

                    int count = cursor.getInt(1);
                    // Zero counts are skipped: the no-format query over an empty set returns one
                    // row with count 0, which leaves the map empty.
                    if (count > 0) {
                        result.put(utcTimeBySetTimeZone, count);
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("MediaDAO", "getDateItemCountMap error", e);
            }
        } finally {
            CommonUtils.closeQuietly(cursor);
        }

        return result;
    }

    public boolean insertImageFolder(SQLiteDatabase db, MediaDirectory<MediaData> folder) {
        return insertRow(db, "image_video_folder", folder.toContentValues());
    }

    public boolean insertAudioFolder(SQLiteDatabase db, AudioDirectoryData folder) {
        return insertRow(db, "audio_folder", folder.toContentValues());
    }

    /**
     * Folds the server-only row that matches this local item into the item's own row. The server
     * row is deleted first, its data is merged into mediaItem with SyncSource.SERVER, and
     * mediaItem's row is rewritten by unique id with server_deleted 0. mediaItem.uniqueId must
     * name an existing row; if the delete removes nothing, no merge happens.
     */
    public void mergeServerDataToLocal(SQLiteDatabase db, SyncedMediaItem mediaItem) {
        SyncedMediaItem targetItem = findLocalMergeTarget(db, mediaItem);
        if (targetItem != null && deleteByUniqueId(db, targetItem.uniqueId) > 0) {
            mediaItem.mergeFrom(targetItem, SyncedMediaItem.SyncSource.SERVER);
            ContentValues values = mediaItem.toContentValues(false);
            values.put("server_deleted", 0);
            updateByUniqueId(db, values, mediaItem.uniqueId);
        }
    }

    /**
     * The row with this local_file_mediastore_id that has no server file, loaded into a new
     * SyncedMediaItem, or null. The cursor is closed before returning either way.
     */
    public SyncedMediaItem getByLocalMediaStoreId(long id) {
        String where = String.format(Locale.US, " %s = %d AND %s",
                "local_file_mediastore_id", id,
                serverFileNullSelection);
        Cursor cursor = query(getReadableDb(), "media", null, where, null, null, "1");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    SyncedMediaItem mediaItem = new SyncedMediaItem();
                    mediaItem.loadFrom(cursor);
                    return mediaItem;
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * buildDuplicateQuery supplies the row set for groupType (local rows with no server copy, or
     * all media rows for an unknown groupType). Those rows are grouped by duple id for the given
     * items, with no folder filter.
     */
    public HashMap<String, ArrayList<MediaData>> groupMediaByType(
            ArrayList<MediaData> items, MediaCategory type,
            int groupType, long endTime) {
        String filterByDuplicate = buildDuplicateQuery(type, groupType,
                endTime);
        return groupMediaByFolderFiltered(items, null, filterByDuplicate);
    }

    /**
     * Same grouping limited to one parent_directory, with no extra filter.
     */
    public HashMap<String, ArrayList<MediaData>> groupMediaByFolder(
            ArrayList<MediaData> items, String folderPath) {
        return groupMediaByFolderFiltered(items, folderPath, null);
    }

    /**
     * Fetches every row whose duple_media_id appears among the items and groups the rows by that
     * id. The ids are bound as OR'ed placeholders in batches of 500, so 1,200 items run three
     * queries of 500, 500 and 200 ids. An empty items list runs no query and returns an empty map.
     * No image-or-video filter is added here.
     */
    public final HashMap<String, ArrayList<MediaData>> groupMediaByFolderFiltered(
            ArrayList<MediaData> items, String folderPath, String filterQuery) {
        HashMap<String, ArrayList<MediaData>> map = new HashMap<String, ArrayList<MediaData>>();

        ArrayList<String> args = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        String joined = CloudUtils.joinArray(FileColumns.columns, ",");
        sb.append("SELECT ").append(joined);
        // A whole SELECT is read through a subquery with WHERE 1, so the AND terms that follow
        // attach to a valid clause.
        if (filterQuery != null && filterQuery.startsWith("SELECT")) {
            sb.append(" FROM (").append(filterQuery).append(")").append(" WHERE 1");
        } else {
            sb.append(" FROM ").append("media").append(" WHERE ");
            if (!CharSequenceUtil.isEmpty(filterQuery)) {
                sb.append(filterQuery);
            } else {
                sb.append("1");
            }
        }
        // folderPath is bound first, ahead of the ids, so it has to be re-added after every batch
        // reset.
        if (folderPath != null) {
            sb.append(" AND ").append("parent_directory").append("=?");
            args.add(folderPath);
        }
        StringBuilder query = new StringBuilder(sb);
        query.append(" AND (");
        int inQueryItemCount = 0;
        for (MediaData item : items) {
            if (inQueryItemCount > 0) {
                query.append(" OR ");
            }
            query.append("duple_media_id").append("=?");
            args.add(item.getDupleMediaId());
            inQueryItemCount++;
            // run the query in batches of 500 bound ids
            if (inQueryItemCount >= 500) {
                query.append(")");
                Cursor cursor = getReadableDb().rawQuery(query.toString(),
                        args.toArray(new String[0]));
                ArrayList<MediaData> list;
                for (MediaData mediaData : toMediaDataList(cursor)) {
                    list = map.get(mediaData.getDupleMediaId());
                    if (list == null) {
                        list = new ArrayList<MediaData>();
                        list.add(mediaData);
                        map.put(mediaData.getDupleMediaId(), list);
                    } else {
                        list.add(mediaData);
                    }
                }
                // Resets the query to the base text and the args to the folder path alone for the
                // next batch.
                query.setLength(0);
                args.clear();
                query.append(sb);
                if (folderPath != null) {
                    args.add(folderPath);
                }
                query.append(" AND (");
                inQueryItemCount = 0;
            }
        }

        // Runs the final partial batch; when the item count is a multiple of 500 nothing is left
        // and this is skipped.
        if (inQueryItemCount > 0) {
            query.append(")");
            Cursor cursor = getReadableDb().rawQuery(query.toString(),
                    args.toArray(new String[0]));
            ArrayList<MediaData> list;
            for (MediaData mediaData : toMediaDataList(cursor)) {
                list = map.get(mediaData.getDupleMediaId());
                if (list == null) {
                    list = new ArrayList<MediaData>();
                    list.add(mediaData);
                    map.put(mediaData.getDupleMediaId(), list);
                } else {
                    list.add(mediaData);
                }
            }
        }

        return map;
    }

    /**
     * First image or video row with this parent directory and local file name, both bound as
     * parameters, or null.
     */
    public SyncedMediaItem getByDirectoryAndFileName(String parentDirectory,
                                                String fileName) {
        String selection = String.format("%s=? AND %s=?",
                "parent_directory", "local_file_name");
        final String orderBy = null;
        final String limit = "1";
        Cursor cursor = queryImageVideoCursor(getReadableDb(),
                selection, new String[] { parentDirectory, fileName}, orderBy, limit);
        ArrayList<SyncedMediaItem> list = toMediaItemList(cursor);
        if (!list.isEmpty()) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Removes local data in one transaction. Rows with no server file are deleted, rows holding
     * both halves have their local columns reset through createLocalContentValues, and both folder
     * tables are emptied together with their sequence entries. Any exception is logged and not
     * rethrown.
     */
    public void clearLocalMedia() {
        try {
            SQLiteDatabase database = getWritableDb();
            database.beginTransaction();
            try {
                database.delete("media", serverFileNullSelection, null);
                database.update("media",
                        SyncedMediaItem.createLocalContentValues(), serverAndLocalNotNullSelection, null);
                deleteTableRows(database, "image_video_folder");
                deleteTableRows(database, "audio_folder");
                database.setTransactionSuccessful();
            } finally {
                AbsCloudBaseDatabaseHelper.endTransactionSafely(database);
            }
        } catch (Exception e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("MediaDAO", "clearLocalDataBase error", e);
            }
        }
    }

    /**
     * Server-side counterpart of clearLocalMedia. Server-only rows are deleted, and rows holding
     * both halves have their server columns reset and server_deleted set to 0. The folder tables
     * are left alone.
     */
    public void clearServerMedia() {
        try {
            SQLiteDatabase database = getWritableDb();
            database.beginTransaction();
            try {
                database.delete("media", localFileNullSelection, null);
                ContentValues serverDataValues = SyncedMediaItem.createServerContentValues();
                serverDataValues.put("server_deleted", 0);
                database.update("media",
                        serverDataValues, serverAndLocalNotNullSelection, null);
                database.setTransactionSuccessful();
            } finally {
                AbsCloudBaseDatabaseHelper.endTransactionSafely(database);
            }
        } catch (Exception e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("MediaDAO", "clearServerMediaDatabase error", e);
            }
        }
    }

    /**
     * Builds a whole SELECT of rows from one base selection that have no server counterpart.
     * groupType 101 uses buildModifiedBeforeSelection with endTime as the upper bound. 102 and 103
     * use the disabled-folder and root-folder selections with endTime as the lower bound. 104 uses
     * buildServerDeletedSelection and ignores endTime. Any other groupType returns "SELECT * FROM
     * media" with no join.
     */
    public static String buildDuplicateQuery(MediaCategory mediaType, int groupType, long endTime) {
        StringBuilder subQuery;
        switch (groupType) {
            case 101: {
                subQuery = new StringBuilder();
                subQuery.append("SELECT * FROM ").append("media").append(" WHERE ");
                subQuery.append(buildModifiedBeforeSelection(mediaType, endTime));
                break;
            }
            case 102: {
                subQuery = new StringBuilder();
                subQuery.append("SELECT * FROM ").append("media").append(" WHERE ");
                subQuery.append(buildDisabledFolderSelection(mediaType, endTime));
                break;
            }
            case 103: {
                subQuery = new StringBuilder();
                subQuery.append("SELECT * FROM ").append("media").append(" WHERE ");
                subQuery.append(buildRootFolderSelection(mediaType, endTime));
                break;
            }
            case 104: {
                subQuery = new StringBuilder();
                subQuery.append("SELECT * FROM ").append("media").append(" WHERE ");
                subQuery.append(buildServerDeletedSelection(mediaType));
                break;
            }
            default: {
                subQuery = null;
                break;
            }
        }
        if (subQuery == null) {
            return "SELECT * FROM media";
        }
        StringBuilder query = new StringBuilder();
        query.append("SELECT L.* FROM (");
        query.append(subQuery);
        query.append(") AS L LEFT OUTER JOIN ")
                .append("media");
        // Same join as buildDuplicateCountSql. An L row with no qualifying R has NULL in every R
        // column, which the final WHERE detects.
        query.append(" AS R ON L.").append("hash").append("=R.").append("hash");
        query.append(" AND L.").append("file_type").append("=R.").append("file_type");
        query.append(" AND ((L.").append("burst_group").append(" IS NOT NULL AND L.").append("local_file_name")
                .append("=R.").append("server_file_name").append(") OR (L.").append("burst_group").append(" IS NULL AND R.")
                .append("server_file_id").append(" IS NOT NULL AND R.").append("burst_group").append(" IS NULL)) ");
        query.append("WHERE R.").append("duple_media_id").append(" IS NULL");
        return query.toString();
    }

    /**
     * Writes favorite_yn on every row with this server_file_id. Failures are logged as warnings
     * and not rethrown.
     */
    public void setFavorite(long serverFileId, boolean isFavorite) {
        try {
            SQLiteDatabase database = getWritableDb();
            ContentValues values = new ContentValues();
            values.put("favorite_yn", isFavorite ? 1 : 0);
            updateByServerFileId(database, values, serverFileId);
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn("MediaDAO", "[updateFavorite]", e);
            }
        }
    }

    /**
     * Same pattern as setFavorite, for is_club_shared.
     */
    public void setClubShared(long serverFileId, boolean isShared) {
        try {
            SQLiteDatabase database = getWritableDb();
            ContentValues values = new ContentValues();
            values.put("is_club_shared", isShared ? 1 : 0);
            updateByServerFileId(database, values, serverFileId);
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn("MediaDAO", "[updateShare]", e);
            }
        }
    }

    /**
     * Folder paths read through queryImageFolders with auto_upload_enabled 0, one per folder row,
     * in query order.
     */
    public ArrayList<String> getUnsyncedImageFolderPaths() {
        String selection = String.format(Locale.US, "%s = %d", "auto_upload_enabled", 0);
        ArrayList<MediaDirectory<MediaData>> folders = queryImageFolders(selection);
        ArrayList<String> result = new ArrayList<String>();
        for (MediaDirectory<MediaData> folder : folders) {
            String folderPath = folder.folderPath;
            result.add(folderPath);
        }
        return result;
    }

    /**
     * where is passed straight to the query, and null reads every folder row. readFrom's return
     * value replaces the freshly created folder.
     */
    public final ArrayList<MediaDirectory<MediaData>> queryImageFolders(String where) {
        SQLiteDatabase database = getReadableDb();
        ArrayList<MediaDirectory<MediaData>> result = new ArrayList<MediaDirectory<MediaData>>();
        Cursor cursor = null;
        try {
            cursor = query(database, "image_video_folder",
                    FileColumns.FolderColumns.columns, where, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MediaDirectory<MediaData> folder = new MediaDirectory<MediaData>();
                    folder = folder.readFrom(cursor);
                    result.add(folder);
                } while (cursor.moveToNext());
            }
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Empties a table and deletes its entry in sqlite_sequence, where SQLite keeps the last
     * AUTOINCREMENT value, so an AUTOINCREMENT table numbers new rows from 1 again. The result
     * adds both counts: 10 rows plus the sequence entry return 11.
     */
    public static int deleteTableRows(SQLiteDatabase db, String tableName) {
        int deleted = 0;
        deleted += delete(db, tableName, null, null);
        deleted += delete(db,
                "sqlite_sequence",
                "name=?",
                new String[] { tableName});
        return deleted;
    }

    /**
     * Folds a local-only row with the same content into mediaItem's row. The match is deleted, its
     * data is merged into mediaItem with SyncSource.LOCAL, and mediaItem's row is updated by
     * unique id. mediaItem is matched as a server item, so its serverData must be set. Returns the
     * rows updated, or 0 when there is no match or the delete removes nothing.
     */
    public int mergeLocalData(SQLiteDatabase db,
                              SyncedMediaItem mediaItem) {
        int updated = 0;

        SyncedMediaItem targetItem = findByHashAndPath(db, mediaItem, null);
        if (targetItem != null && deleteByUniqueId(db, targetItem.uniqueId) > 0) {
            mediaItem.mergeFrom(targetItem, SyncedMediaItem.SyncSource.LOCAL);
            updated += updateByUniqueId(db,
                    mediaItem.toContentValues(false), mediaItem.uniqueId);
        }

        return updated;
    }

    /**
     * Finds the local-only row (server_file_id IS NULL) that a server item should merge into, or
     * null for a null hash or no match. A burst image matches on local_file_name equal to its
     * server file name; other items need burst_group NULL; the hash must match either way.
     */
    public static SyncedMediaItem findByHashAndPath(
            SQLiteDatabase db, SyncedMediaItem mediaItem, String localPath) throws IllegalStateException {
        if (mediaItem.hash == null)
            return null;

        String burstGroupId = mediaItem.getType() == MediaCategory.IMAGE
                ? CollectionUtil.burstGroupPattern(mediaItem.serverData.serverFileName) : null;

        ArrayList<String> selectionArgs = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        String columns = CloudUtils.joinArray(FileColumns.columns, ",");
        sb.append("SELECT ").append(columns).append(" FROM media").append(" WHERE ");
        if (burstGroupId != null) {
            sb.append("server_file_id" + " IS NULL AND " +
                    "local_file_name" + "=?");
            selectionArgs.add(mediaItem.serverData.serverFileName);
        } else {
            sb.append("server_file_id" + " IS NULL AND " +
                    "burst_group" + " IS NULL");
        }
        sb.append(" AND ")
                .append("hash").append("=?");
        selectionArgs.add(mediaItem.hash);

        // Without localPath, the first match is enough. With it, all matches are read so one can
        // be chosen by path.
        if (localPath == null) {
            sb.append(" LIMIT 1");
        }

        ArrayList<SyncedMediaItem> duplicateItems = toMediaItemList(db.rawQuery(sb.toString(), selectionArgs
                .toArray(new String[0])));
        if (CollectionUtil.isEmpty(duplicateItems)) {
            return null;
        }

        // The candidate whose local file's absolute path equals localPath wins; if none does, the
        // first match is returned as before.
        if (localPath != null) {
            for (SyncedMediaItem item : duplicateItems) {
                if (item.getLocalFile() != null
                        && ValidatorUtil.equalsNullSafe(item.getLocalFile().getAbsolutePath(), localPath)) {
                    return item;
                }
            }
        }

        return duplicateItems.get(0);
    }

    /**
     * For image and video rows that have a server file and are flagged deleted, resets the local
     * columns with createLocalContentValues and clears the flag. Each such row becomes server-only
     * instead of being removed by deleteMarkedDeleted.
     */
    public int clearDeletedFlag(SQLiteDatabase db) {

        String selection = CloudUtils.combineSelection(
                CloudUtils.combineSelection(imageOrVideoSelection, serverFileNotNullSelection),
                String.format(Locale.US, "%s = %d", "deleted", 1));

        ContentValues values = SyncedMediaItem
                .createLocalContentValues();
        values.put("deleted", 0);
        return updateMedia(db, selection, null, values);
    }

    /**
     * Removes image and video rows that are flagged deleted and have no server file; flagged rows
     * with a server file are left to clearDeletedFlag.
     */
    public int deleteMarkedDeleted(SQLiteDatabase db) {

        String deleted = String.format(Locale.US, "%s = %d",
                "deleted", 1);
        final String selection = CloudUtils.combineSelection(
                CloudUtils.combineSelection(imageOrVideoSelection, deleted), serverFileNullSelection);

        return deleteMediaWhere(db, selection, null);
    }

    public final int updateByUniqueId(SQLiteDatabase db, ContentValues values, long uniqueId) {
        String where = String.format(Locale.US, "%s = %d",
                "unique_id", uniqueId);
        return updateMedia(db, where, null, values);
    }

    /**
     * Unlike updateByUniqueId, this touches every row carrying the server id, whatever its file
     * type.
     */
    public int updateByServerFileId(SQLiteDatabase db, ContentValues values, long serverFileId) {
        String where = String.format(Locale.US, "%s = %d",
                "server_file_id", serverFileId);
        return updateMedia(db, where, null, values);
    }

    /**
     * Deletes only server-only rows with this id, so a row that also has a local file survives.
     * deleteRowsByServerFileId below deletes regardless of the local half.
     */
    public int deleteByServerFileId(SQLiteDatabase db, long serverFileId) {
        String where = String.format(Locale.US, " %s = %d ",
                "server_file_id", serverFileId);
        return deleteMediaWhere(db, CloudUtils.combineSelection(where, localFileNullSelection), null);
    }

    /**
     * Deletes every row with this server_file_id, including rows that still have a local file.
     */
    public int deleteRowsByServerFileId(SQLiteDatabase db, long serverFileId) {
        return deleteMediaWhere(db, String.format(Locale.US, " %s = %d ",
                "server_file_id", serverFileId), null);
    }

    /**
     * Null values return 0 without a query. Every update in this class passes through here, so the
     * table is always media.
     */
    public int updateMedia(SQLiteDatabase db, String selection,
                           String[] selectionArgs, ContentValues values) {

        if (values == null) {
            return 0;
        }

        return update(db, "media",
                values, selection, selectionArgs);

    }

    /**
     * First image or video row with this server id, read as GalleryMediaData, or null. It always
     * queries the readable database.
     */
    public MediaData getMediaByServerId(long serverFileId) {
        final String selection = String.format(Locale.US, "%s = %d",
                "server_file_id", serverFileId);
        Cursor cursor = queryMediaWithSelection(getReadableDb(), selection, null, null, null);
        ArrayList<MediaData> list = toMediaDataList(cursor);
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Sets is_deleted to 1 on every row of the table (no WHERE clause) and returns true if any row
     * changed. restoreFolder clears the flag for one folder_path, and deleteDeletedFolders deletes
     * the rows still flagged.
     */
    public final boolean markDeletedWhere(final SQLiteDatabase db, final String table) {
        ContentValues values = new ContentValues();
        values.put("is_deleted", 1);
        return update(db, table, values, null, null) > 0;
    }

    /**
     * Reads every row once. The outer moveToNext lands on the first row, where the ROW_COUNT index
     * is looked up (-1 when the column is absent). The inner do-while then consumes the rest, so
     * the outer loop ends after one pass. A null cursor gives an empty list.
     */
    public static ArrayList<GalleryMediaData> toGalleryMediaList(
            Cursor cursor) {
        ArrayList<GalleryMediaData> list;
        try {
            list = new ArrayList<GalleryMediaData>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int countIndex = cursor.getColumnIndex("ROW_COUNT");
                    do {
                        GalleryMediaData mediaData = GalleryMediaData.fromCursor(cursor, countIndex);
                        list.add(mediaData);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
        return list;
    }

    /**
     * Audio counterpart of getUnsyncedImageFolderPaths, reading audio_folder rows with
     * auto_upload_enabled 0.
     */
    public ArrayList<String> getUnsyncedAudioFolderPaths() {
        String selection = String.format(Locale.US, "%s = %d", "auto_upload_enabled", 0);
        ArrayList<AudioDirectoryData> folders = queryAudioFolders(selection);
        ArrayList<String> result = new ArrayList<String>();
        for (AudioDirectoryData folder : folders) {
            String folderPath = folder.folderPath;
            result.add(folderPath);
        }
        return result;
    }

    /**
     * queryByParentDirectory adds audioSelection, so this returns only the folder's music and
     * record rows, newest first. getMediaInDirectory is the image and video variant.
     */
    public ArrayList<MediaData> getMediaByParentDirectory(String parentDirectory) throws IllegalStateException {
        return toMediaDataList(queryByParentDirectory(FileColumns.columns, null, parentDirectory));
    }

    /**
     * The row with this server id that has no local file, loaded into a new SyncedMediaItem, or
     * null; the cursor is closed in both cases.
     */
    public SyncedMediaItem getServerOnlyMedia(long serverFileId) {
        String where = String.format(Locale.US, " %s = %d AND %s",
                "server_file_id", serverFileId, localFileNullSelection);
        Cursor cursor = query(getReadableDb(), "media",
                null, where, null, null, "1");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    SyncedMediaItem mediaItem = new SyncedMediaItem();
                    mediaItem.loadFrom(cursor);
                    return mediaItem;
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Loads each row into a new SyncedMediaItem via loadFrom. The cursor is closed even if
     * loadFrom throws, and a null cursor gives an empty list.
     */
    public static ArrayList<SyncedMediaItem> toMediaItemList(Cursor cursor) throws IllegalStateException {
        ArrayList<SyncedMediaItem> list;
        try {
            list = new ArrayList<SyncedMediaItem>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    SyncedMediaItem mediaItem = new SyncedMediaItem();
                    mediaItem.loadFrom(cursor);
                    list.add(mediaItem);
                }
            }
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
        return list;
    }

    /**
     * The unique-id condition is combined with the caller's selection, and the query is limited to
     * one image or video row, so the list holds zero or one item.
     */
    public final ArrayList<SyncedMediaItem> findByUniqueId(SQLiteDatabase db, String selection, long uniqueId) {
        String where = CloudUtils.combineSelection(selection,
                String.format(Locale.US, "%s = %d", "unique_id", uniqueId));
        return toMediaItemList(queryImageVideoCursor(db, where, null, null, "1"));
    }

    public final Cursor queryImageVideoCursor(SQLiteDatabase db, String selection, String[] selectionArgs,
                                              String orderBy, String limit) {
        return queryMedia(db, null, CloudUtils.combineSelection(imageOrVideoSelection, selection),
                selectionArgs, null, orderBy, limit);
    }

    /**
     * One page of duplicate groups from queryPagedGroups, one GalleryMediaData per group. The
     * ROW_COUNT column index is passed to fromCursor (-1 when the column is absent). Exceptions
     * are swallowed, and the items read so far are returned.
     */
    public ArrayList<MediaData> getPagedMedia(int start, int size,
                                              MediaLoadRequest.LoadType loadType, Object... params) {
        ArrayList<MediaData> list = new ArrayList<MediaData>();
        SQLiteDatabase db = getReadableDb();
        Cursor cursor = null;
        try {
            cursor = queryPagedGroups(db, start, size, loadType, params);
            if (cursor != null && cursor.moveToFirst()) {
                int countIndex = cursor.getColumnIndex("ROW_COUNT");
                do {
                    GalleryMediaData mediaData = GalleryMediaData
                            .fromCursor(cursor, countIndex);
                    list.add(mediaData);
                }  while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
        return list;
    }

    /**
     * Local files of one type that may be uploaded, oldest modification first, filtered by
     * buildMediaSelection. Images and videos also pass through the anti-join, so files that
     * already have a server copy are dropped. Other types are returned without that check.
     */
    public ArrayList<LocalFileItem> getAutoUploadCandidates(MediaCategory type, long fromTime,
                                                            boolean checkFolderEnabled, boolean includeRequested) {
        if (type != MediaCategory.IMAGE && type != MediaCategory.VIDEO) {
            String selection = buildMediaSelection(type, fromTime, checkFolderEnabled, includeRequested);
            return toLocalFileItemList(queryMedia(getReadableDb(), FileColumns.folderQueryColumns, selection,
                    null, null, "modified_ymdt ASC", null));
        }
        StringBuilder subQuery = new StringBuilder();
        subQuery.append("SELECT * FROM ").append("media").append(" WHERE ")
                .append(buildMediaSelection(type, fromTime, checkFolderEnabled, includeRequested));

        StringBuilder query = new StringBuilder();
        // The column list is built from FileColumns.folderQueryColumns with the alias L, the side
        // the results are read from.
        query.append("SELECT ")
                .append(TextUtils.join(",", new PrefixedColumns(FileColumns.folderQueryColumns, "L")))
                .append(" FROM (");
        query.append(subQuery);
        query.append(") AS L LEFT OUTER JOIN ")
                .append("media");
        query.append(" AS R ON L.").append("hash").append("=R.").append("hash");
        query.append(" AND L.").append("file_type").append("=R.").append("file_type");
        query.append(" AND ((L.").append("burst_group").append(" IS NOT NULL AND L.").append("local_file_name")
                .append("=R.").append("server_file_name").append(") OR (L.").append("burst_group").append(" IS NULL AND R.")
                .append("server_file_id").append(" IS NOT NULL AND R.").append("burst_group").append(" IS NULL)) ");
        query.append("WHERE R.").append("duple_media_id").append(" IS NULL ORDER BY ")
                .append("modified_ymdt ASC");
        return toLocalFileItemList(getReadableDb().rawQuery(query.toString(), null));
    }

    /**
     * Returns one row per duple group for a page, newest shooting time first, ties broken by file
     * name descending. A whole SELECT from buildSelectionForQuery is grouped here directly; a
     * WHERE fragment goes through queryPagedMedia. LIMIT start, size skips start groups: start 40
     * and size 20 return groups 41 to 60.
     */
    public static Cursor queryPagedGroups(SQLiteDatabase db, int start,
                                          int size, MediaLoadRequest.LoadType loadType, Object... params) {
        String selection = buildSelectionForQuery(loadType, params);
        if (selection != null && selection.startsWith("SELECT")) {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            String columns = CloudUtils.joinArray(FileColumns.columnsWithMaxShooting, ",");
            sb.append(columns).append(" FROM (").append(selection).append(") WHERE ")
                    .append(imageOrVideoSelection).append(" GROUP BY ").append("duple_media_id")
                    .append(" ORDER BY ").append("shooting_ymdt DESC")
                    .append(", ").append(" coalesce(local_file_name,server_file_name) DESC")
                    .append(" LIMIT ").append(String.format(Locale.US, "%d, %d", start, size));
            return db.rawQuery(sb.toString(), null);
        }

        return queryPagedMedia(db, selection, start, size);
    }

    /**
     paged items for each page
     */
    public ArrayList<MediaData> getPagedMediaLatest(
            int start, int size, MediaLoadRequest.LoadType loadType, Object... params) {
        ArrayList<MediaData> list = new ArrayList<MediaData>();
        SQLiteDatabase database = getReadableDb();

        Cursor cursor = null;
        try {
            cursor = queryPagedMediaLatest(database, start, size, loadType, params);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    GalleryMediaData mediaData = GalleryMediaData.fromCursor(cursor, -1);
                    list.add(mediaData);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            CommonUtils.closeQuietly(cursor);
        }

        return list;
    }

    /**
     * Grouped page through queryGroupedWithSelection, with the same ordering and the same LIMIT
     * offset, count form as queryPagedGroups.
     */
    public static Cursor queryPagedMedia(SQLiteDatabase db,
                                         String selection, int start, int size) {
        String orderBy = "shooting_ymdt DESC,  coalesce(local_file_name,server_file_name) DESC";
        return queryGroupedWithSelection(db, selection, null, orderBy,
                String.format(Locale.US, "%d, %d", start, size));
    }

    /**
     * Audio rows of one folder, newest shooting time first, with the path bound as a parameter.
     * limit is used as LIMIT text, for example "1" for just the newest row.
     */
    public final Cursor queryByParentDirectory(String[] columns, String limit,
                                               String path) {
        String selectionTerm = String.format("%s=?",
                "parent_directory");
        selectionTerm = CloudUtils.combineSelection(selectionTerm, audioSelection);
        String[] selectionArgs = new String[1];
        selectionArgs[0] = path;
        final String orderBy = "shooting_ymdt DESC";

        return queryMedia(getReadableDb(), columns, selectionTerm,
                selectionArgs, null, orderBy, limit);
    }

    /**
     * Like queryPagedGroups but returns individual items: there is no GROUP BY, so every copy in a
     * duple group appears.
     */
    public static Cursor queryPagedMediaLatest(SQLiteDatabase db,
                                               int start, int size, MediaLoadRequest.LoadType mode,
                                               Object... params) {

        String selection = buildSelectionForQuery(mode, params);

        if (selection != null && selection.startsWith("SELECT")) {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            String joined = CloudUtils.joinArray(FileColumns.columns, ",");
            sb.append(joined).append(" FROM (").append(selection).append(") WHERE ")
                    .append(imageOrVideoSelection).append(" ORDER BY ").append("shooting_ymdt DESC")
                    .append(", ").append(" coalesce(local_file_name,server_file_name) DESC")
                    .append(" LIMIT ").append(String.format(Locale.US, "%d, %d", start, size));
            return db.rawQuery(sb.toString(), null);
        }

        final String orderBy = "shooting_ymdt DESC,  coalesce(local_file_name,server_file_name) DESC";
        final String limit = String.format(Locale.US, "%d, %d", start, size);
        return queryMediaWithSelection(db, selection, null, orderBy, limit);
    }

    public static Cursor queryMedia(SQLiteDatabase db,
                                    String[] columns, String selection, String[] selectionArgs,
                                    String groupBy, String sortOrder, String limit) {
        return query(db, "media", columns,
                selection, selectionArgs, groupBy, sortOrder, limit);
    }

    /**
     * Count and total file_size of local files of one type outside rootDir that could be uploaded,
     * from any time and whether or not already requested. Images and videos also exclude files
     * with a server copy through the anti-join. Returns null when no row comes back or, on the
     * image and video path, after a read error.
     */
    public Offset getAutoUploadCountAndSize(MediaCategory type) {
        if (type != MediaCategory.IMAGE && type != MediaCategory.VIDEO) {
            String allMediaSelection = buildMediaSelection(type, 0L, false, true);
            SQLiteDatabase database = getReadableDb();
            Cursor cursor = null;
            try {
                cursor = query(database,
                        "media",
                        new String[]{"count(*) AS ROW_COUNT", "SUM(file_size)"}, allMediaSelection, null,
                        null, null, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                }
                int count = cursor.getInt(0);
                long itemBytes = cursor.getLong(1);
                return new Offset(count, itemBytes);
            } finally {
                CommonUtils.closeQuietly(cursor);
            }
        }

        StringBuilder subQuery = new StringBuilder();
        subQuery.append("SELECT * FROM ")
                .append("media").append(" WHERE ");
        subQuery.append(buildMediaSelection(type, 0L, false, true));

        StringBuilder query = new StringBuilder();
        query.append("SELECT COUNT (*),SUM(L.file_size) FROM (");
        query.append(subQuery);
        query.append(") AS L LEFT OUTER JOIN ")
                .append("media");
        query.append(" AS R ON L.").append("hash").append("=R.").append("hash");
        query.append(" AND L.").append("file_type").append("=R.").append("file_type");
        query.append(" AND ((L.").append("burst_group").append(" IS NOT NULL AND L.").append("local_file_name")
                .append("=R.").append("server_file_name").append(") OR (L.").append("burst_group").append(" IS NULL AND R.")
                .append("server_file_id").append(" IS NOT NULL AND R.").append("burst_group").append(" IS NULL)) ");
        query.append("WHERE R.").append("duple_media_id").append(" IS NULL");

        String queryString = query.toString();

        SQLiteDatabase database = getReadableDb();
        if (database != null) {
            Cursor cursor = database.rawQuery(queryString, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int count = cursor.getInt(0);
                        long size = cursor.getLong(1);
                        return new Offset(count, size);
                    }
                } catch (OutOfMemoryError e) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.error("MediaDAO", "[getAutoUploadableMediaCountAndSize] failed by oom", e);
                    }
                } catch (Exception e) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.error("MediaDAO", "[getAutoUploadableMediaCountAndSize]", e);
                    }
                } finally {
                    CommonUtils.closeQuietly(cursor);
                }
            }
        }
        return null;
    }

    /**
     * Groups image and video rows by duple_media_id and selects
     * FileColumns.columnsWithMaxShooting, giving one row per group.
     */
    public static Cursor queryGroupedWithSelection(SQLiteDatabase database,
                                                   String selection,
                                                   String[] selectionArgs,
                                                   String orderBy,
                                                   String limit) {
        selection = CloudUtils.combineSelection(selection, imageOrVideoSelection);
        return queryMedia(database, FileColumns.columnsWithMaxShooting, selection,
                selectionArgs, "duple_media_id", orderBy, limit);
    }

    /**
     * Members of one group, bound by id, ordered by oldest shooting time and then by file name.
     */
    public static Cursor queryDuplicateGroup(SQLiteDatabase database, String dupleMediaId, String limit) {
        String whereArg = String.format("%s=?", "duple_media_id");
        return queryMediaWithSelection(database, whereArg, new String[] { dupleMediaId },
                "shooting_ymdt ASC,  coalesce(local_file_name,server_file_name) ASC",
                limit);
    }

    public int countRootFolderCandidates(MediaCategory mediaType, long fromTime) {
        return countRows(buildRootFolderSelection(mediaType, fromTime));
    }

    public int countServerDeleted(MediaCategory mediaType) {
        return countRows(buildServerDeletedSelection(mediaType));
    }

    /**
     * Number of image and video rows in one group; this counts rows, not groups.
     */
    public int countDuplicateGroup(SQLiteDatabase db, String dupleMediaId) {
        String selection = CloudUtils.combineSelection(String.format("%s =?",
                "duple_media_id"), imageOrVideoSelection);
        return countRowsWhere(db, selection, new String[] { dupleMediaId });
    }

    /**
     * Collects the duple ids the load type selects, one per group. The ORDER BY matches the paged
     * queries but has no effect on a HashSet. Exceptions are swallowed, and the ids read so far
     * are returned.
     */
    public Set<String> getDuplicateIds(MediaLoadRequest.LoadType loadType, Object... params) {
        String selection = buildSelectionForQuery(loadType, params);
        HashSet<String> set = new HashSet<String>();
        Cursor cursor = null;
        try {
            if (selection != null && selection.startsWith("SELECT")) {
                String rawQuery = "SELECT duple_media_id FROM (" + selection + ") WHERE " + imageOrVideoSelection
                        + " GROUP BY duple_media_id ORDER BY shooting_ymdt DESC,  coalesce(local_file_name,server_file_name) DESC";

                cursor = getReadableDb().rawQuery(rawQuery, null);
            } else {
                selection = CloudUtils.combineSelection(selection, imageOrVideoSelection);
                final String groupBy = "duple_media_id";
                final String sortOrder = "shooting_ymdt DESC,  coalesce(local_file_name,server_file_name) DESC";
                cursor = queryMedia(getReadableDb(), new String[]{"duple_media_id"}, selection,
                        null, groupBy, sortOrder, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String dupleMediaId = cursor.getString(0);
                    set.add(dupleMediaId);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
        return set;
    }

    /**
     * WHERE fragment for local files of one type outside StoragePaths.rootDir and its subfolders,
     * modified at or after fromTime. With includeRequested false it also requires
     * auto_upload_requested 0 and, for images and videos, a hash. checkFolderEnabled additionally
     * requires the folder's auto_upload_enabled to be 1.
     */
    public final String buildMediaSelection(MediaCategory type, long fromTime,
                                            boolean checkFolderEnabled, boolean includeRequested) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(Locale.US, " %s = %d ", "file_type", type.code));
        sb.append(String.format(" AND %s != %s ", "parent_directory",
                DatabaseUtils.sqlEscapeString(StoragePaths.rootDir)));
        sb.append(String.format(" AND %s NOT LIKE %s ", "parent_directory",
                DatabaseUtils.sqlEscapeString(StoragePaths.rootDir + File.separator + "%")));
        sb.append(String.format(Locale.US, " AND %s >= %d ", "modified_ymdt", fromTime));
        if (!includeRequested) {
            sb.append(String.format(Locale.US, " AND %s = %d ", "auto_upload_requested", 0));
        }
        sb.append(String.format(" AND %s IS NOT NULL ", "local_file_name"));
        if (checkFolderEnabled) {
            String folderTable = null;
            // Ordinals 0 and 2 use image_video_folder and 1 and 3 use audio_folder; other ordinals
            // skip the folder check. Reordering MediaCategory changes this mapping.
            switch (type.ordinal()) {
                case 0:
                case 2:
                    folderTable = "image_video_folder";
                    break;
                case 1:
                case 3:
                    folderTable = "audio_folder";
                    break;
                default:
                    break;
            }
            if (folderTable != null) {
                String enabledQuery = "SELECT auto_upload_enabled FROM " + folderTable + " WHERE "
                        + "folder_path" + "=" + "parent_directory";
                // A folder with no row in the table yields NULL, and NULL = 1 is not true, so its
                // files are excluded.
                sb.append(String.format(Locale.US, " AND (%s) = %d ", enabledQuery, 1));
            }
        }
        if (!includeRequested && (type == MediaCategory.IMAGE || type == MediaCategory.VIDEO)) {
            sb.append(String.format(" AND %s IS NOT NULL ", "hash"));
        }
        return sb.toString();
    }

    /**
     * One unique_id per group the load type selects. Because unique_id is a bare column beside
     * GROUP BY, SQLite takes it from one row of the group, and this query does not fix which
     * member that is.
     */
    public Set<Long> getDuplicateUniqueIds(MediaLoadRequest.LoadType loadType, Object... params) {
        String selection = buildSelectionForQuery(loadType, params);
        SQLiteDatabase database = getReadableDb();
        Set<Long> set = new HashSet<Long>();
        Cursor cursor = null;
        try {
            if (selection != null && selection.startsWith("SELECT")) {
                String rawQuery = "SELECT unique_id FROM (" + selection + ") WHERE " + imageOrVideoSelection
                        + " GROUP BY duple_media_id ORDER BY shooting_ymdt DESC,  coalesce(local_file_name,server_file_name) DESC";

                cursor = database.rawQuery(rawQuery, null);
            } else {
                selection = CloudUtils.combineSelection(selection, imageOrVideoSelection);
                final String groupBy = "duple_media_id";
                final String sortOrder = "shooting_ymdt DESC,  coalesce(local_file_name,server_file_name) DESC";
                cursor = queryMedia(database, new String[]{"unique_id"}, selection,
                        null, groupBy, sortOrder, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long itemId = cursor.getLong(0);
                    set.add(itemId);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
        return set;
    }

    /**
     * Updates the flag on an existing folder row matched by the bound folder_path and returns true
     * if a row changed; a path with no row gives false.
     */
    public final boolean setFolderAutoUploadEnabled(String table, String folderPath, boolean enabled) {
        SQLiteDatabase database = getWritableDb();
        ContentValues values = new ContentValues();
        values.put("auto_upload_enabled", enabled ? "1" : "0");
        return update(database, table, values, String.format("%s=?", "folder_path"),
                new String[] { folderPath }) > 0;
    }

    /**
     * Clears is_deleted for one folder so deleteDeletedFolders keeps it.
     */
    public final boolean restoreFolder(SQLiteDatabase db, String table, String folderPath) {
        ContentValues values = new ContentValues();
        values.put("is_deleted", "0");
        return update(db, table, values, String.format(" %s=?", "folder_path"),
                new String[] { folderPath }) > 0;
    }

    /**
     * Audio counterpart of getImageFoldersWithLatest. The count comes from the ROW_COUNT column of
     * FileColumns.columnsWithCount. Any error is logged, and the folder gets (null, 0).
     */
    public ArrayList<AudioDirectoryData> getAudioFolders(boolean includeLatest) {
        ArrayList<AudioDirectoryData> folders = queryAudioFolders(null);
        HashMap<String, AudioDirectoryData> folderNameMap = new HashMap<String, AudioDirectoryData>();
        for (AudioDirectoryData directory : folders) {
            // Keyed by folderPath, so a repeated path keeps the last row read, and the returned
            // list follows HashMap order.
            folderNameMap.put(directory.folderPath, directory);

            if (includeLatest) {
                String folderPath = directory.folderPath;
                Cursor cursor = null;
                Pair<MediaData, Integer> pair = null;
                try {
                    cursor = queryByParentDirectory(
                            FileColumns.columnsWithCount, "1", folderPath);
                    if (cursor != null && cursor.moveToFirst()) {
                        int count = cursor.getInt(cursor.getColumnIndex("ROW_COUNT"));
                        if (count > 0) {
                            GalleryMediaData mediaData = GalleryMediaData
                                    .fromCursor(cursor, -1);
                            pair = new Pair<MediaData, Integer>(mediaData, count);
                        }
                    }
                } catch (Exception e) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.error("MediaDAO", "getAudioMediaDataInfoByPath", e);
                    }
                } finally {
                    CommonUtils.closeQuietly(cursor);
                }

                if (pair == null) {
                    pair = new Pair<MediaData, Integer>(null, 0);
                }

                MediaData sample = pair.first;
                int count = pair.second;
                directory.sample = sample;
                directory.childCount = count;
            }
        }
        return new ArrayList<AudioDirectoryData>(folderNameMap.values());
    }

    /**
     * Every audio_folder row matching where (null reads all), each filled through readCursor.
     */
    public final ArrayList<AudioDirectoryData> queryAudioFolders(String where) {
        SQLiteDatabase database = getReadableDb();
        ArrayList<AudioDirectoryData> result = new ArrayList<AudioDirectoryData>();
        Cursor cursor = null;
        try {
            cursor = query(database, "audio_folder",
                    FileColumns.FolderColumns.columns, where, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AudioDirectoryData folder = new AudioDirectoryData();
                    folder.readCursor(cursor);
                    result.add(folder);
                } while (cursor.moveToNext());
            }
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Counts the groups that have at least one image or video row sorting after the given item by
     * shooting_ymdt and then by the coalesced file name, not counting the item's own row. Example:
     * for an item at 5000 named b.jpg, rows at 6000, or at 5000 named c.jpg, count; a row at 5000
     * named a.jpg does not. The GROUP BY leaves one cursor row per group, so getCount is the
     * result; a null cursor gives -1.
     */
    public int countMediaAfter(long shootingYmdt, String fileName, long uniqueId) {
        String[] projection = new String[]{"COUNT(unique_id)",
                "coalesce(local_file_name,server_file_name) as file_name"};

        String selection = String.format(Locale.US, "(%s>%d OR (%s=%d AND file_name >%s)) AND %s!=%d",
                "shooting_ymdt", shootingYmdt, "shooting_ymdt", shootingYmdt,
                DatabaseUtils.sqlEscapeString(String.valueOf(fileName)), "unique_id", uniqueId);

        selection = CloudUtils.combineSelection(selection,
                imageOrVideoSelection);

        Cursor c = query(getReadableDb(),
                "media", projection, selection, null, "duple_media_id", null, null);

        if (c != null) {
            try {
                return c.getCount();
            } finally {
                c.close();
            }
        }

        return -1;

    }

    /**
     * Deletes folder rows with is_deleted 1 and returns true if any were removed.
     */
    public final boolean deleteDeletedFolders(SQLiteDatabase db, String table) {
        String where = String.format(Locale.US, " %s = %d ",
                "is_deleted", 1);
        return delete(db, table, where, null) > 0;
    }

    /** Folder paths whose auto upload is off (image_video_folder rows with auto_upload_enabled 0). */
    public ArrayList<String> getAutoUploadDisabledDirectoryList() {
        return queryDisabledFolderPaths("image_video_folder");
    }

    /** Same for the audio folders (audio_folder). */
    public ArrayList<String> getAutoUploadDisabledAudioDirectoryList() {
        return queryDisabledFolderPaths("audio_folder");
    }

    /**
     * Folder paths whose auto_upload_enabled equals the bound "0", in cursor order; the cursor is
     * closed in all cases.
     */
    private ArrayList<String> queryDisabledFolderPaths(String table) {
        ArrayList<String> paths = new ArrayList<>();
        Cursor c = query(getReadableDb(), table, new String[]{"folder_path"}, "auto_upload_enabled = ?", new String[]{"0"}, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    paths.add(c.getString(0));
                }
            } finally {
                c.close();
            }
        }
        return paths;
    }


    /** Stores one folder's auto-upload flag in table (image_video_folder or audio_folder). */
    public boolean setFolderAutoUpload(String table, String folderPath, boolean enabled) {
        ContentValues values = new ContentValues();
        values.put("folder_path", folderPath);
        values.put("auto_upload_enabled", enabled ? "1" : "0");
        // Goes through insertRow, so it adds a row rather than updating one by folder_path;
        // setFolderAutoUploadEnabled is the update counterpart.
        return insertRow(getWritableDb(), table, values);
    }
}
