/*
 * Reads and writes cloud file rows in the SQLite tables "file" and "file_picker", through the
 * insert, update, delete and query helpers inherited from BaseDao. Most selections are built with
 * String.format under Locale.US from numeric category, sub_type and id values, so digits stay
 * ASCII whatever the device locale is. Many methods with no database argument take one from
 * dbHelper, catch failures, log at WARN and return a fallback such as false, 0, null or an empty
 * list. Overloads that take an SQLiteDatabase leave transactions and errors to the caller. Reads
 * go through queryFilesSorted, which picks an ORDER BY and turns cursor rows into FileData
 * objects.
 */
package app.cloud.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.skt.prod.cloud.model.FileData;

import app.cloud.db.AbsCloudBaseDatabaseHelper;
import app.cloud.db.DatabaseSource;
import app.content.model.SortField;
import app.content.model.SortOrder;
import app.util2.CommonUtils;
import app.util2.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.common.CollectionUtil;

/**
 * The only state is dbHelper. Overloads taking an SQLiteDatabase let a caller run several calls on
 * one connection inside one transaction, as insertFileList and deleteTrashes do.
 */
public class FileDao extends BaseDao {

    /**
     * The leading "DISTINCT file_id" entry turns the projection into SELECT DISTINCT. The
     * lower(file_name) alias gives the ORDER BY clauses in queryFilesSorted a lower_file_name
     * column to sort on. Only the sorted branches of queryFilesSorted use this projection.
     */
    public static final String[] FILE_COLUMNS = {"DISTINCT file_id",
            "_id", "unique_id", "category",
            "sub_type", "file_type", "file_status",
            "default_type", "parent_folder_id",
            "disk_id", "folder_id", "trash_id",
            "share_folder_id", "club_id",
            "club_user_id", "club_content_id",
            "share_folder_permission",
            "created_ymdt", "modified_ymdt",
            "accessed_ymdt", "deleted_ymdt",
            "sorted_ymdt", "file_size",
            "child_file_count", "remain_auto_deletion_day",
            "child_folder_yn", "shared_yn",
            "sharing_yn", "club_shared_yn",
            "favorite_yn", "encrypted_yn",
            "blocked_yn", "share_folder_owner_nickname",
            "file_name", "download_uri",
            "thumbnail_uri", "children_changed",
            "is_live_photo",
            "motion_photo_start_offset", "motion_photo_length",
            "child_folder_count", "duration",
            "lower(file_name) as lower_file_name"};

    private static final String TAG = "FileDAO";

    /**
     * Each use casts this to SQLiteOpenHelper, so a source that is not one fails with
     * ClassCastException when a method runs. Only methods that do the cast inside their try block
     * catch that failure.
     */
    public final DatabaseSource dbHelper;

    public FileDao(DatabaseSource dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * A null argument returns -1 without opening the database. The cast and insert are not
     * wrapped, so their exceptions reach the caller.
     */
    public long insertFile(FileData fileData) {
        if (fileData == null) {
            return -1L;
        }
        return insert(((SQLiteOpenHelper) dbHelper).getWritableDatabase(), "file", fileData.toContentValues());
    }

    /**
     * There is no null check here, so a null fileData throws NullPointerException from
     * toContentValues.
     */
    public long insertFile(SQLiteDatabase db, FileData fileData) {
        return insert(db, "file", fileData.toContentValues());
    }

    /**
     * The row is matched by comparing unique_id with the FileData's full path, passed as a bound
     * argument. The method returns the update count, or -1 for null input.
     */
    public int updateFile(SQLiteDatabase db, FileData fileData) {
        if (fileData == null) {
            return -1;
        }
        return update(db, "file", fileData.toContentValues(),
                String.format("%s =?", "unique_id"), new String[]{fileData.getFullPath()});
    }

    /**
     * Selects category 8 rows that have sharing_yn = 1, with no sorting, so they come back in _id
     * order.
     */
    public ArrayList<FileData> getSharedFolders() {
        String selection = String.format(Locale.US, "%s = %d AND %s = %d",
                "category", 8,
                "sharing_yn", 1);
        return queryFiles(selection);
    }

    /**
     * Returns every category 3 row in _id order.
     */
    public ArrayList<FileData> getCategory3Files() {
        String selection = String.format(Locale.US, "%s = %d",
                "category", 3);
        return queryFiles(selection);
    }

    public SQLiteDatabase getWritableDatabase2() {
        return ((SQLiteOpenHelper) dbHelper).getWritableDatabase();
    }

    /**
     * The whole list is inserted in one transaction. A null element throws from insertFile(db,
     * data), which skips setTransactionSuccessful and makes the method return false. The row ids
     * from insert are not checked, so true only means nothing threw.
     */
    public boolean insertFileList(List<FileData> fileData) {
        if (CollectionUtil.isEmpty(fileData)) {
            return false;
        }
        boolean success = false;
        SQLiteDatabase db = null;
        try {
            db = ((SQLiteOpenHelper) dbHelper).getWritableDatabase();
            db.beginTransaction();

            for (FileData data : fileData) {
                insertFile(db, data);
            }

            db.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn(TAG, "[insertFileDataList]", e);
            }
        } finally {
            // This runs on both paths. db stays null if getWritableDatabase threw.
            AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
        }
        return success;
    }

    /**
     * This form has no transaction or exception handling of its own. It returns true for any
     * non-empty list once the loop finishes, and it does not catch a null element.
     */
    public boolean insertFileList(SQLiteDatabase db, List<FileData> fileData) {
        if (CollectionUtil.isEmpty(fileData)) {
            return false;
        }
        for (FileData data : fileData) {
            insertFile(db, data);
        }
        return true;
    }

    /**
     * Root shared folders are category 8 rows with shared_yn = 1 and parent_folder_id = -1.
     * deleteSharedFolder and deleteAllSharedFolders use the same filter.
     */
    public ArrayList<FileData> getSharedRootFolders() {
        String selection = String.format(Locale.US, "%s = %d AND %s = %d AND %s = %d",
                "category", 8,
                "shared_yn", 1,
                "parent_folder_id", -1);
        return queryFiles(selection);
    }


    /**
     * This wraps the db overload. A failure in getting the database or in the update gives false
     * instead of an exception.
     */
    public boolean updateChildrenChanged(int category, long folderId, boolean changed) {
        boolean success = false;
        try {
            SQLiteDatabase db = ((SQLiteOpenHelper) dbHelper).getWritableDatabase();
            success = updateChildrenChanged(db, category, folderId, changed);
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn(TAG, "[updateChildrenChanged]", e);
            }
        }
        return success;
    }

    /**
     * Sets children_changed on the sub_type 2 row with this category and folder_id. The result is
     * true only when that row was updated.
     */
    public boolean updateChildrenChanged(SQLiteDatabase db, int category, long folderId, boolean changed) {
        boolean success = false;
        String whereClause;
        ContentValues values = new ContentValues();
        values.put("children_changed", (changed ? 1 : 0));
        whereClause = String.format(Locale.US, "%s = %d AND %s = %d AND %s = %d",
                "sub_type", 2,
                "category", category,
                "folder_id", folderId);

        Cursor cursor = null;
        // Only setting the flag spreads to the parent; clearing it touches this folder alone. For
        // example, folder 42 with parent_folder_id 7 gets the parent row (category, folder_id 7)
        // marked as well.
        if (changed) {
            try {
                cursor = query(db, "file", new String[]{"parent_folder_id"}, whereClause, null, null, null);
                if (cursor.moveToFirst()) {
                    long parentFolderId = cursor.getLong(cursor.getColumnIndex("parent_folder_id"));
                    // A parent id of 0 skips the parent update. Only the first matching row's
                    // parent is marked, and the update count is ignored.
                    if (parentFolderId != 0L) {
                        whereClause = String.format(Locale.US, "%s = %d AND %s = %d AND %s = %d",
                                "sub_type", 2,
                                "category", category,
                                "folder_id", parentFolderId);
                        update(db, "file", values, whereClause, null);
                    }
                }
            } catch (Exception e) {
                // The parent is only marked as a side effect; the folder itself is still updated below
            } finally {
                CommonUtils.closeQuietly(cursor);
            }
        }
        // The clause is rebuilt because whereClause may have been changed to point at the parent
        // above.
        whereClause = String.format(Locale.US, "%s = %d AND %s = %d AND %s = %d",
                "sub_type", 2,
                "category", category,
                "folder_id", folderId);
        int count = update(db, "file", values, whereClause, null);
        if (count > 0) {
            success = true;
        }
        return success;
    }

    /**
     * Looks up the first sub_type 2 row for this category and folder_id. Any positive stored value
     * counts as changed.
     */
    public boolean isChildrenChanged(int category, long folderId) {
        // Treated as changed unless a stored flag says otherwise
        boolean isChanged = true;
        // Getting the database is outside the try block, so its failures reach the caller and skip
        // the default.
        SQLiteDatabase db = ((SQLiteOpenHelper) dbHelper).getReadableDatabase();
        final String whereClause = String.format(Locale.US, "%s = %d AND %s = %d AND %s = %d",
                "sub_type", 2,
                "category", category,
                "folder_id", folderId);

        Cursor cursor = null;
        try {
            cursor = query(db, "file", new String[]{"children_changed"}, whereClause, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int changed = cursor.getInt(cursor.getColumnIndexOrThrow("children_changed"));
                    isChanged = (changed > 0);
                }
            }
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn(TAG, "[isChildrenChanged]", e);
            }
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
        // A missing row, a null cursor or a read error all give true, so an unknown folder is
        // reported as changed.
        return isChanged;
    }

    /**
     * Uses the writable database from dbHelper. A null fileData gives -1, as in the db overload.
     */
    public int updateFile(FileData fileData) {
        return updateFile(((SQLiteOpenHelper) dbHelper).getWritableDatabase(), fileData);
    }

    /**
     * SQLite accepts "==" as equality. The update affects only the sub_type 2 row with this
     * category and folder_id, and returns the number of rows changed.
     */
    public int updateFavorite(SQLiteDatabase db, int category, long folderId, boolean favorite) {
        ContentValues values = new ContentValues();
        values.put("favorite_yn", (favorite ? 1 : 0));
        String whereClause = String.format(Locale.US, "%s == %d AND %s = %d AND %s = %d",
                "category", category,
                "sub_type", 2,
                "folder_id", folderId);
        return update(db, "file", values, whereClause, null);
    }

    /**
     * A transaction is opened on the helper's writable database, and the nested call fetches the
     * writable database again. On an exception the method returns 0 and skips
     * setTransactionSuccessful, while finally still ends the transaction.
     */
    public int updateFavoriteFiles(int category, List<Long> fileIdList, boolean favorite) {
        int count = 0;
        SQLiteDatabase db = ((SQLiteOpenHelper) dbHelper).getWritableDatabase();
        db.beginTransaction();
        try {
            count = updateFavoriteFiles(((SQLiteOpenHelper) dbHelper).getWritableDatabase(), category, fileIdList, favorite);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn(TAG, "[updateFavoriteFiles]", e);
            }
            return 0;
        } finally {
            AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
        }
        return count;
    }

    /**
     * Removes every "file" row with this trash_id, in any category, and returns the number
     * deleted.
     */
    public int deleteByTrashId(SQLiteDatabase db, long trashId) {
        return delete(db, "file",
                String.format(Locale.US, "%s = %d",
                        "trash_id", trashId), null);
    }

    /**
     * An empty or null list returns 0 before the database is opened. Otherwise every chunked
     * update runs in one transaction, and any exception returns 0 with the transaction not marked
     * successful.
     */
    public int updateClubSharedFiles(int category, List<Long> fileIdList, boolean shared) {
        if (CollectionUtil.isEmpty(fileIdList)) {
            return 0;
        }

        ContentValues values = new ContentValues();
        values.put("club_shared_yn", (shared ? 1 : 0));

        SQLiteDatabase db = ((SQLiteOpenHelper) dbHelper).getWritableDatabase();
        db.beginTransaction();
        int updatedCount = 0;
        try {
            updatedCount = updateFilesInChunks(db, category, fileIdList, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn(TAG, "[updateFiles]", e);
            }
            return 0;
        } finally {
            AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
        }
        return updatedCount;
    }

    /**
     * Writes to the separate file_picker table. Unlike insertFileList, null elements are skipped
     * here rather than failing the batch.
     */
    public boolean insertFileListToPicker(List<FileData> fileData) {
        if (CollectionUtil.isEmpty(fileData)) {
            return false;
        }
        boolean success = false;
        SQLiteDatabase db = null;
        try {
            db = ((SQLiteOpenHelper) dbHelper).getWritableDatabase();
            db.beginTransaction();

            for (FileData data : fileData) {
                if (data != null) {
                    insert(db, "file_picker", data.toContentValues());
                }
            }

            db.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn(TAG, "[insertFileDataListToPicker]", e);
            }
        } finally {
            AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
        }
        return success;
    }

    /**
     * Despite counting nothing, this deletes "file" rows of category 2. It matches file_id when
     * subType is 1 and folder_id for any other value, and returns the number of rows removed.
     */
    public int countFilesOrFolders(SQLiteDatabase db, int subType, long id) {
        String columnName = (subType == 1 ? "file_id" : "folder_id");
        return delete(db, "file",
                String.format(Locale.US, "%s = %d AND %s = %d",
                        "category", 2,
                        columnName, id),
                null);
    }

    /**
     * The sharing_yn = 1 condition keeps category 8 rows for the same folder_id that are not
     * marked sharing.
     */
    public int clearSharingFolder(SQLiteDatabase db, long folderId) {
        return delete(db, "file",
                String.format(Locale.US, "%s = %d AND %s = %d AND %s = 1",
                        "category", 8,
                        "folder_id", folderId,
                        "sharing_yn"),
                null);
    }

    /**
     * Runs with no transaction of its own; the int overload supplies one. An empty or null list
     * returns 0 before any SQL runs.
     */
    public int updateFavoriteFiles(SQLiteDatabase db, int category, List<Long> fileIdList, boolean favorite) {
        if (CollectionUtil.isEmpty(fileIdList)) {
            return 0;
        }

        ContentValues values = new ContentValues();
        values.put("favorite_yn", (favorite ? 1 : 0));
        return updateFilesInChunks(db, category, fileIdList, values);
    }

    /**
     * The ids are split into CollectionUtil.chunkCount(size) groups, with one UPDATE per group,
     * and the row counts are added together. Each UPDATE is limited to sub_type 1, so ids in the
     * list that belong only to folder rows match nothing.
     */
    public final int updateFilesInChunks(SQLiteDatabase db, int category, List<Long> fileIdList, ContentValues values) {
        int updatedCount = 0;
        int size = fileIdList.size();
        int count = CollectionUtil.chunkCount(size);

        for (int i = 0; i < count; i++) {
            // The last %s is filled with the clause that buildInClause returns for chunk i over
            // file_id. The first two conditions repeat in every chunk.
            String whereClause = String.format(Locale.US, "%s = %d AND %s = %d AND %s",
                    "category", category,
                    "sub_type", 1, CollectionUtil.buildInClause(i, size, "file_id", fileIdList));
            updatedCount += update(db, "file", values, whereClause, null);
        }
        return updatedCount;
    }

    /**
     * This returns true only when at least one category 8 sharing row for the folder was deleted.
     * An error gives false.
     */
    public boolean deleteSharingFolder(long folderId) {
        SQLiteDatabase db = null;
        int count = 0;
        boolean success = false;
        try {
            db = ((SQLiteOpenHelper) dbHelper).getWritableDatabase();
            count = clearSharingFolder(db, folderId);
            if (count > 0) {
                success = true;
            }
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn(TAG, "[deleteSharingFolder]", e);
            }
        }
        return success;
    }

    /**
     * The method returns the delete count straight from the try block. count keeps its initial 0
     * and is returned only when the delete throws.
     */
    public int deleteAllSharingFolders() {
        String whereClause = String.format(Locale.US, "%s = %d AND %s = %d",
                "category", 8,
                "sharing_yn", 1);
        int count = 0;
        try {
            SQLiteDatabase db = ((SQLiteOpenHelper) dbHelper).getWritableDatabase();
            return delete(db, "file", whereClause, null);
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn(TAG, "[deleteAllSharingFolders]", e);
            }
        }

        return count;
    }

    /**
     * Returns the first row of this folder_id and category as FileData. The cursor's own row order
     * decides which row that is.
     */
    public FileData getFileInFolder(long folderId, int category) {
        String whereClause = String.format(Locale.US, "%s = %d AND %s = %d",
                "folder_id", folderId,
                "category", category);
        SQLiteDatabase db = ((SQLiteOpenHelper) dbHelper).getReadableDatabase();
        // The query runs before the try block, so its exceptions reach the caller and are not
        // logged.
        Cursor cursor = query(db, "file", null, whereClause, null, null, "1");

        try {
            if (cursor == null) {
                return null;
            }

            if (cursor.moveToFirst()) {
                return FileData.fromCursor(cursor);
            }
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn(TAG, "[createFileDataFromCursorAndClose]", e);
            }
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
        // Reached when the cursor has no rows or conversion threw. Both cases give null, like a
        // null cursor.
        return null;
    }

    /**
     * Rows come back in _id order. Unlike queryFilesSorted, this returns null instead of an empty
     * list when nothing matches or the query fails, so callers must check for null.
     */
    public ArrayList<FileData> getChildrenFromPicker(int category, long parentFolderId) {
        ArrayList<FileData> fileDataList = null;
        SQLiteDatabase db = ((SQLiteOpenHelper) dbHelper).getReadableDatabase();
        String whereClause = String.format(Locale.US, "%s = %d AND %s = %d",
                "category", category,
                "parent_folder_id", parentFolderId);
        String orderBy = "_id ASC";

        Cursor cursor = null;
        try {
            cursor = query(db, "file_picker", null, whereClause, null, orderBy, null);
            if (cursor != null && cursor.moveToFirst()) {
                fileDataList = new ArrayList<FileData>();
                do {
                    fileDataList.add(FileData.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn(TAG, "[getChildrenFromPickerByCategory]", e);
            }
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
        return fileDataList;
    }

    /**
     * Children are category rows whose parent_folder_id equals the given id, ordered by
     * queryFilesSorted.
     */
    public ArrayList<FileData> getSortedChildren(int category, long parentFolderId, SortField sortField, SortOrder sortOrder) {
        String selection = String.format(Locale.US, "%s = %d AND %s = %d",
                "category", category,
                "parent_folder_id", parentFolderId);
        return queryFilesSorted(selection, sortField, sortOrder);
    }

    /**
     * The OR clause stands alone, so it selects rows whose category is either 12 or 5.
     */
    public ArrayList<FileData> getSortedCategoryFiles(SortField sortField, SortOrder sortOrder) {
        String selection = String.format(Locale.US, "%s = %d OR %s = %d",
                "category", 12,
                "category", 5);
        return queryFilesSorted(selection, sortField, sortOrder);
    }

    /**
     * Null sort arguments make queryFilesSorted take its _id ASC branch.
     */
    public final ArrayList<FileData> queryFiles(String selection) {
        return queryFilesSorted(selection, null, null);
    }

    public final ArrayList<FileData> queryFilesSorted(String selection, SortField sortField, SortOrder sortOrder) {
        SQLiteDatabase db = ((SQLiteOpenHelper) dbHelper).getReadableDatabase();
        Cursor cursor = null;

        // With a null field or order, or a field other than DATE, SIZE or NAME, control falls
        // through to the _id ASC query below.
        if (sortField != null && sortOrder != null) {
            if (sortField == SortField.DATE) {
                if (sortOrder == SortOrder.ASC) {
                    // sub_type DESC puts sub_type 2 rows, the ones keyed by folder_id, before
                    // sub_type 1 rows. The descending variant reverses that group order. For
                    // example, rows (2, t5), (1, t1) and (2, t3) sort ascending as (2, t3), (2,
                    // t5), (1, t1).
                    String orderBy = "sub_type DESC, sorted_ymdt ASC, lower_file_name ASC";
                    cursor = query(db, "file", FILE_COLUMNS, selection, null, orderBy, null);
                } else {
                    String orderBy = "sub_type ASC, sorted_ymdt DESC, lower_file_name ASC";
                    cursor = query(db, "file", FILE_COLUMNS, selection, null, orderBy, null);
                }
                return createFileDataList(cursor);
            }

            if (sortField == SortField.SIZE) {
                if (sortOrder == SortOrder.ASC) {
                    // Size sorting uses the same grouping as date sorting. Equal sizes fall back
                    // to lower_file_name ASC.
                    String orderBy = "sub_type DESC, file_size ASC, lower_file_name ASC";
                    cursor = query(db, "file", FILE_COLUMNS, selection, null, orderBy, null);
                } else {
                    String orderBy = "sub_type ASC, file_size DESC, lower_file_name ASC";
                    cursor = query(db, "file", FILE_COLUMNS, selection, null, orderBy, null);
                }
                return createFileDataList(cursor);
            }

            if (sortField == SortField.NAME) {
                if (sortOrder == SortOrder.ASC) {
                    // Only the ascending name order groups by default_type first. Both name orders
                    // compare lower_file_name, so the sort ignores case.
                    String orderBy = "default_type ASC, sub_type DESC, lower_file_name ASC";
                    cursor = query(db, "file", FILE_COLUMNS, selection, null, orderBy, null);
                } else {
                    // The descending order drops default_type and reverses both the sub_type
                    // grouping and the name order.
                    String orderBy = "sub_type ASC, lower_file_name DESC";
                    cursor = query(db, "file", FILE_COLUMNS, selection, null, orderBy, null);
                }
                return createFileDataList(cursor);
            }
        }

        // This fallback asks for every column with a null projection, so lower_file_name and
        // DISTINCT are absent. Rows are built with FileData.fromCursor instead of
        // fromCursorWithCache.
        String orderBy = "_id ASC";
        cursor = query(db, "file", null, selection, null, orderBy, null);
        // The list is created before reading, so an empty result, a null cursor or a read error
        // gives an empty list, never null. Rows read before an error stay in the list.
        ArrayList<FileData> fileDataList = new ArrayList<FileData>();
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        fileDataList.add(FileData.fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn(TAG, "[createFileDataFromCursorAndClose]", e);
            }
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
        return fileDataList;
    }

    /**
     * This always returns a non-null list and closes the cursor itself, so callers must not reuse
     * it. Rows are built with FileData.fromCursorWithCache(cursor, 2).
     */
    public static ArrayList<FileData> createFileDataList(Cursor cursor) {
        ArrayList<FileData> fileDataList = new ArrayList<>();
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        fileDataList.add(FileData.fromCursorWithCache(cursor, 2));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn(TAG, "[createFileDataFromCursorAndClose]", e);
            }
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
        return fileDataList;
    }


    /**
     * Deletes the category 12 rows whose folder_id equals trashId. Passing subType 2 picks the
     * folder_id column.
     */
    public int deleteTrash(SQLiteDatabase db, long trashId) {
        return deleteByCategoryAndIdType(db, 12, 2,
                trashId);
    }

    /**
     * All deletes by trash_id share one transaction. Any exception, such as a null element, resets
     * the result to 0 even if some deletes ran earlier, and the transaction is left unmarked.
     */
    public int deleteTrashes(List<FileData> fileData) {
        if (CollectionUtil.isEmpty(fileData)) {
            return 0;
        }
        int count = 0;
        SQLiteDatabase db = null;
        try {
            db = ((SQLiteOpenHelper) dbHelper).getWritableDatabase();
            db.beginTransaction();

            for (FileData data : fileData) {
                count += deleteByTrashId(db, data.trashId);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn(TAG, "[deleteTrashes]", e);
            }
            count = 0;
        } finally {
            AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
        }
        return count;
    }

    /**
     * Wraps the db overload. Errors are logged and give 0.
     */
    public int deleteByCategory(int category) {
        SQLiteDatabase db = null;
        int count = 0;
        try {
            db = ((SQLiteOpenHelper) dbHelper).getWritableDatabase();
            count = deleteByCategory(db, category);
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn(TAG, "[deleteByCategory]", e);
            }
        }
        return count;
    }

    public int deleteByCategory(SQLiteDatabase db, int category) {
        String whereClause = String.format(Locale.US, "%s = %d",
                "category", category);
        return delete(db, "file", whereClause, null);
    }

    /**
     * The method declares Exception but does not catch it, so the caller handles failures.
     */
    public int deleteByCategoryAndParent(SQLiteDatabase db, int category, long parentFolderId)
            throws Exception {
        String whereClause = String.format(Locale.US, "%s = %d AND %s = %d",
                "category", category,
                "parent_folder_id", parentFolderId);
        return delete(db, "file", whereClause, null);
    }

    /**
     * subType 1 matches file_id, and any other value matches folder_id. For example, (category 3,
     * subType 2, id 9) deletes category 3 rows with folder_id 9.
     */
    public int deleteByCategoryAndIdType(SQLiteDatabase db, int category, int subType, long id) {
        String columnName = (subType == 1 ? "file_id" : "folder_id");
        String whereClause = String.format(Locale.US, "%s = %d AND %s = %d",
                "category", category,
                columnName, id);

        return delete(db, "file", whereClause, null);
    }

    /**
     * Deletes only category 8 rows marked shared_yn inside the given share folder, matched by
     * file_id or folder_id as in deleteByCategoryAndIdType.
     */
    public int deleteSharedFolderChildren(SQLiteDatabase db, long shareFolderId, int subType, long id) {
        String columnName = (subType == 1 ? "file_id" : "folder_id");
        String whereClause = String.format(Locale.US, "%s = %d AND %s = %d AND %s = %d AND %s = 1",
                "category", 8,
                "share_folder_id", shareFolderId,
                columnName, id,
                "shared_yn");

        return delete(db, "file", whereClause, null);
    }

    /**
     * A null fileData throws NullPointerException, and database errors are not caught here.
     */
    public void deleteFile(SQLiteDatabase db, FileData fileData) {
        if (fileData.subType == 2) {
            // Row for sharing folder
            if (fileData.category == 8 && fileData.sharingYn) {
                clearSharingFolder(db, fileData.folderId);
            } else {
                deleteByCategoryAndIdType(db, fileData.category, 2, fileData.folderId);
            }
        } else {
            // Any subType other than 2 is treated as a file and deleted by file_id.
            deleteByCategoryAndIdType(db, fileData.category, 1, fileData.fileId);
        }
    }

    /**
     * Only the root row (parent_folder_id -1) of this share folder is deleted. The method returns
     * true when at least one row went.
     */
    public boolean deleteSharedFolder(long shareFolderId) {
        SQLiteDatabase db = null;
        boolean success = false;
        String whereClause = String.format(Locale.US, "%s = %d AND %s = %d AND %s = %d AND %s = %d",
                "category", 8,
                "shared_yn", 1,
                "parent_folder_id", -1,
                "share_folder_id", shareFolderId);
        try {
            db = ((SQLiteOpenHelper) dbHelper).getWritableDatabase();
            if (delete(db, "file", whereClause, null) > 0) {
                success = true;
            }
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn(TAG, "[deleteSharedFolder]", e);
            }
        }
        return success;
    }

    /**
     * Removes every root shared folder row and returns how many were deleted, or 0 after an error.
     */
    public int deleteAllSharedFolders() {
        SQLiteDatabase db = null;
        int count = 0;
        String whereClause = String.format(Locale.US, "%s = %d AND %s = %d AND %s = %d",
                "category", 8,
                "shared_yn", 1,
                "parent_folder_id", -1);
        try {
            db = ((SQLiteOpenHelper) dbHelper).getWritableDatabase();
            count = delete(db, "file", whereClause, null);
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn(TAG, "[deleteAllSharedFolders]", e);
            }
        }
        return count;
    }

    /**
     * Clears one folder's listing from file_picker. It returns the number of rows deleted, or 0
     * after an error.
     */
    public int deleteChildrenFromPicker(int category, long parentFolderId) {
        String whereClause = String.format(Locale.US, "%s = %d AND %s = %d",
                "category", category,
                "parent_folder_id", parentFolderId);
        int count = 0;
        try {
            SQLiteDatabase db = ((SQLiteOpenHelper) dbHelper).getWritableDatabase();
            count = delete(db, "file_picker", whereClause, null);
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn(TAG, "[deleteChildrenFromPickerByCategory]", e);
            }
        }
        return count;
    }

}
