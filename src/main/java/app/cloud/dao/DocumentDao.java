/*
 * Maintains a document table of file entries and a document_folder table of folder paths with an
 * auto-upload switch. Methods that take a SQLiteDatabase use the caller's database, and several
 * fall back to a writable one from dbHelper when it is null. Rows can be swept in three steps:
 * flag every row deleted, clear the flag entry by entry, then delete the rows still flagged.
 * markDocumentsDeleted, restoreDocument and getDeletedDocumentCount do this for documents;
 * markFoldersDeleted, restoreFolder and hasDeletedFolders do it for folders. getUploadStatus
 * counts and sizes auto-upload candidates using the auto_upload_requested flag, which
 * markAutoUploadRequested and resetAutoUploadRequested set and clear.
 */
package app.cloud.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util2.CommonUtils;
import app.cloud.db.DatabaseSource;
import app.cloud.db.DbUtils;
import app.content.model.DocumentDirectoryData;
import app.content.model.LocalFileItem;
import app.content.model.Offset;
import app.content.model.StoredFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.cloud.db.SqlChunks;

public class DocumentDao extends BaseDao {
  /**
   * Must also be a SQLiteOpenHelper: both database getters cast it, and any other DatabaseSource
   * throws ClassCastException there.
   */
  public DatabaseSource dbHelper;

  public DocumentDao(DatabaseSource dbHelper) {
    this.dbHelper = dbHelper;
  }

  public SQLiteDatabase getReadableDb() {
    return ((SQLiteOpenHelper) dbHelper).getReadableDatabase();
  }

  public SQLiteDatabase getWritableDb() {
    return ((SQLiteOpenHelper) dbHelper).getWritableDatabase();
  }

  public boolean insertDocument(SQLiteDatabase db, StoredFile file) throws Exception {
    if (file == null) {
      return false;
    }
    if (db == null) {
      db = getWritableDb();
    }
    StoredFile storedFile = file;
    ContentValues values = new ContentValues();
    // A negative id leaves unique_id out of the row values.
    if (storedFile.id > -1) {
      values.put("unique_id", storedFile.id);
    }
    storedFile.putValue(values, "local_file_name", storedFile.fileName, true);
    storedFile.putValue(values, "parent_directory", storedFile.directory, true);

    // folderId is written to the file_size column, and -1 is stored as NULL. restoreDocument
    // matches rows by the same rule, using IS NULL for -1.
    if (storedFile.folderId == -1) {
      values.putNull("file_size");
    } else {
      values.put("file_size", storedFile.folderId);
    }
    values.put("modified_ymdt", storedFile.modifiedTime);

    // Returns true unless insert reports -1; CONFLICT_REPLACE replaces a row that clashes on a
    // unique key.
    return insert(db, "document", values) > -1;
  }

  public boolean insertFolder(SQLiteDatabase db, DocumentDirectoryData folder) {
    if (folder == null) {
      return false;
    }

    if (db == null) {
      db = getWritableDb();
    }

    ContentValues values = new ContentValues();
    values.put("folder_path", folder.path);
    // Stored as the text "1" or "0". getFolders reads it with getInt and compares with 1, and
    // SQLite converts "1" to 1.
    values.put("auto_upload_enabled", folder.selected ? "1" : "0");

    return insert(db, "document_folder", values) > -1;
  }

  /**
   * Empties both tables and removes their sqlite_sequence rows, so AUTOINCREMENT ids start again
   * from 1. The four deletes run without a transaction of their own.
   */
  public void clearAll(SQLiteDatabase db) {
    if (db == null) {
      db = getWritableDb();
    }
    delete(db, "document_folder", null, null);
    delete(db, "sqlite_sequence", "name=?", new String[]{"document_folder"});
    delete(db, "document", null, null);
    delete(db, "sqlite_sequence", "name=?", new String[]{"document"});
  }

  public ArrayList<DocumentDirectoryData> getFolders() {
    // Reads every folder row with all columns. A failed query returns null, and the method then
    // returns an empty list.
    Cursor cursor = query(
            getReadableDb(), "document_folder", null, null, null, null, null);

    ArrayList<DocumentDirectoryData> folders = new ArrayList<>();

    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          do {
            String path = cursor.getString(cursor.getColumnIndex("folder_path"));
            boolean enabled = cursor.getInt(cursor.getColumnIndex("auto_upload_enabled")) == 1;
            folders.add(new DocumentDirectoryData(path, enabled));
          } while (cursor.moveToNext());
        }
      } finally {
        CommonUtils.closeQuietly(cursor);
      }
    }

    // Keeps one entry per folder path
    HashMap<String, DocumentDirectoryData> map = new HashMap<>();
    for (DocumentDirectoryData folder : folders) {
      // A later row overwrites an earlier one with the same path, so the last row's enabled flag
      // wins. The result follows HashMap order, not row order.
      map.put(folder.path, folder);
    }

    return new ArrayList<>(map.values());
  }

  public int resetAutoUploadRequested() throws Exception {
    // Clears the flag on every document and returns the rows changed, or 0 on failure.
    SQLiteDatabase db = getWritableDb();
    ContentValues values = new ContentValues();
    values.put("auto_upload_requested", 0);
    return update(db, "document", values, null, null);
  }

  /**
   * Marks the given documents in one transaction, one update per SqlChunks chunk. A failed
   * chunk adds 0 and the transaction still commits. A null list throws.
   */
  public int markAutoUploadRequested(ArrayList<LocalFileItem> targets) throws Exception {
    SQLiteDatabase db = getWritableDb();
    ContentValues values = new ContentValues();
    values.put("auto_upload_requested", 1);

    ArrayList<Long> uniqueIds = new ArrayList<>();
    // Each item contributes its uniqueId; a null item throws NullPointerException.
    for (LocalFileItem item : targets) {
      uniqueIds.add(item.uniqueId);
    }

    int totalCount = uniqueIds.size();
    int chunkCount = SqlChunks.chunkCount(totalCount);

    int affectedRows = 0;
    db.beginTransaction();
    try {
      for (int index = 0; index < chunkCount; index++) {
        String whereClause = SqlChunks.buildInClause(index, totalCount, "unique_id", uniqueIds);
        affectedRows += update(db, "document", values, whereClause, null);
      }
      // If an exception escapes the loop, the success mark is never set, so ending the transaction
      // rolls back every chunk's update.
      db.setTransactionSuccessful();
    } finally {
      DbUtils.endTransactionSafely(db);
    }

    return affectedRows;
  }

  // Deletes the documents flagged as deleted; returns the deleted row count.
  public int getDeletedDocumentCount(SQLiteDatabase db) {
    if (db == null) {
      db = getWritableDb();
    }
    // Builds " deleted = 1 ". Returns how many flagged rows were removed, or 0 on failure.
    String selection = String.format(Locale.US, " %s = %d ", "deleted", 1);
    return delete(db, "document", selection, null);
  }

  /**
   * Flags every document row. db is used as given, so a null db makes update return 0 and this
   * method return false.
   */
  public boolean markDocumentsDeleted(SQLiteDatabase db) {
    ContentValues values = new ContentValues();
    values.put("deleted", 1);
    return update(db, "document", values, null, null) > 0;
  }

  /**
   * Does the same for folders, using the is_deleted column rather than deleted.
   */
  public boolean markFoldersDeleted(SQLiteDatabase db) {
    ContentValues values = new ContentValues();
    values.put("is_deleted", 1);
    return update(db, "document_folder", values, null, null) > 0;
  }

  public boolean restoreFolder(SQLiteDatabase db, String path) {
    ContentValues values = new ContentValues();
    values.put("is_deleted", 0);
    // The path is bound as an argument, so quotes or other special characters in it need no
    // escaping.
    String whereClause = String.format("%s =?", "folder_path");
    String[] selectionArgs = new String[]{path};
    return update(db, "document_folder", values, whereClause, selectionArgs) > 0;
  }

  // Deletes the folders flagged as deleted; true if any row was removed.
  public boolean hasDeletedFolders(SQLiteDatabase db) {
    if (db == null) {
      db = getWritableDb();
    }
    String selection = String.format(Locale.US, " %s = %d ", "is_deleted", 1);
    return delete(db, "document_folder", selection, null) > 0;
  }

  public boolean restoreDocument(SQLiteDatabase db, StoredFile item) {
    ContentValues values = new ContentValues();
    values.put("deleted", 0);
    // -1 means no size was stored, because insertDocument writes NULL for it. In that case the
    // clause tests IS NULL and drops that argument. For a sized file the clause becomes
    // "parent_directory=? AND local_file_name =? AND file_size =? AND modified_ymdt =?" with four
    // arguments in that order.
    boolean noSize = item.folderId == -1;
    String whereClause = String.format("%s=? AND %s =? AND %s AND %s =?",
            "parent_directory", "local_file_name", noSize ? "file_size IS NULL" : "file_size =?", "modified_ymdt");
    // modified_ymdt is compared with the file's current lastModified, not with the stored
    // modifiedTime. An entry therefore matches only while the stored time equals what the file
    // reports now.
    String[] selectionArgs = noSize
            ? new String[]{item.directory, item.fileName, String.valueOf(item.getFile().lastModified())}
            : new String[]{item.directory, item.fileName, String.valueOf(item.folderId), String.valueOf(item.getFile().lastModified())};
    return update(db, "document", values, whereClause, selectionArgs) > 0;
  }

  /**
   * Yields "SELECT auto_upload_enabled FROM document_folder WHERE folder_path = parent_directory".
   * The document_folder columns in FileColumns.FolderColumns don't include parent_directory, so
   * inside a query on document it refers to the outer document row. That makes this a correlated
   * scalar subquery evaluated per document.
   */
  public final String buildAutoUploadSelection() {
    StringBuilder selectionBuilder = new StringBuilder();
    selectionBuilder.append("SELECT ").append("auto_upload_enabled")
            .append(" FROM ").append("document_folder")
            .append(" WHERE ").append(String.format("%s = %s",
            "folder_path", "parent_directory"));
    return selectionBuilder.toString();
  }

  public Offset getUploadStatus(long period, boolean refresh) {
    // With period 1000 and refresh false, the selection reads " modified_ymdt >= 1000  AND
    // auto_upload_requested = 0  AND (SELECT ...) = 1 ". With refresh true the
    // auto_upload_requested test is dropped, so documents already requested also count.
    StringBuilder selectionBuilder = new StringBuilder(String.format(Locale.US, " %s >= %d ", "modified_ymdt", period));

    if (!refresh) {
      selectionBuilder.append(String.format(Locale.US, " AND %s = %d ", "auto_upload_requested", 0));
    }

    String autoUploadSubQuery = buildAutoUploadSelection();
    // A document whose directory has no folder row gets NULL from the subquery, which never equals
    // 1, so that document is excluded.
    selectionBuilder.append(String.format(Locale.US, " AND (%s) = %d ", autoUploadSubQuery, 1));

    Cursor cursor = null;

    try {
      SQLiteDatabase db = getReadableDb();
      cursor = query(
              db,
              "document",
              new String[]{"count(*) AS ROW_COUNT", "SUM(" + "file_size" + ")"},
              selectionBuilder.toString(),
              null,
              null,
              null);

      // count(*) without GROUP BY returns one row even when nothing matches, so null comes back
      // only when the query itself fails. SUM over no rows is NULL rather than 0.
      if (cursor != null && cursor.moveToFirst()) {
        int count = cursor.getInt(0);
        long totalSize = cursor.getLong(1);
        return new Offset(count, totalSize);
      }
    } finally {
      CommonUtils.closeQuietly(cursor);
    }

    return null;
  }
}
