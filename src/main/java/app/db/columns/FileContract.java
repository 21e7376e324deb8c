/*
 * Defines one column list shared by the file and file_picker tables and the CREATE TABLE
 * statements built from it, so both tables get identical schemas.
 */
package app.db.columns;

import android.provider.BaseColumns;

/**
 * Extends BaseColumns, whose _ID constant names the _id column declared first in columns.
 */
public interface FileContract extends BaseColumns {
  /**
   * The columns of the file and file_picker tables (FileData.toContentValues, FileDao.FILE_COLUMNS);
   * unique_id (FileData.getFullPath) is unique, so a row written again replaces the old one.
   */
  String columns = "_id INTEGER PRIMARY KEY AUTOINCREMENT, unique_id TEXT UNIQUE, category INTEGER, "
      + "sub_type INTEGER, file_type INTEGER, file_status INTEGER, default_type INTEGER, "
      + "share_folder_permission INTEGER, parent_folder_id INTEGER, disk_id INTEGER, folder_id INTEGER, "
      + "file_id INTEGER, trash_id INTEGER, share_folder_id INTEGER, club_id INTEGER, club_user_id INTEGER, "
      + "club_content_id INTEGER, created_ymdt INTEGER, modified_ymdt INTEGER, accessed_ymdt INTEGER, "
      + "deleted_ymdt INTEGER, sorted_ymdt INTEGER, file_size INTEGER, child_file_count INTEGER, "
      + "remain_auto_deletion_day INTEGER, child_folder_yn INTEGER, shared_yn INTEGER, sharing_yn INTEGER, "
      + "club_shared_yn INTEGER, favorite_yn INTEGER, encrypted_yn INTEGER, blocked_yn INTEGER, "
      + "share_folder_owner_nickname TEXT, file_name TEXT, download_uri TEXT, thumbnail_uri TEXT, "
      + "children_changed INTEGER DEFAULT 0, is_live_photo INTEGER DEFAULT 0, "
      + "motion_photo_start_offset INTEGER DEFAULT 0, motion_photo_length INTEGER DEFAULT 0, "
      + "child_folder_count INTEGER DEFAULT 0, duration INTEGER DEFAULT 0";

  /** The statements that create the two tables. */
  String fileTable = "CREATE TABLE IF NOT EXISTS file (" + columns + ")";

  /**
   * IF NOT EXISTS makes each statement a no-op on an existing table, so editing columns does not
   * alter tables that were already created.
   */
  String filePickerTable = "CREATE TABLE IF NOT EXISTS file_picker (" + columns + ")";
}
