/*
 * Collects column-name arrays for file queries: the full list of 30 columns, a short list for
 * folder queries, and two copies of the full list extended with aggregate expressions. The static
 * blocks run in declaration order after columns is set, so copying from it is valid. FolderColumns
 * names the document_folder columns that DocumentDao writes and reads.
 */
package app.db.columns;

public class FileColumns {
    public final static String[] columns = new String[]{
            "unique_id",
            "server_file_id",
            "server_file_name",
            "file_size",
            "server_file_size",
            "file_type",
            "thumbnail_uri",
            "download_uri",
            "model",
            "s_model",
            "server_shooting_ymdt",
            "local_shooting_ymdt",
            "modified_ymdt",
            "server_modified_ymdt",
            "playtime",
            "s_playtime",
            "local_file_mediastore_id",
            "duple_media_id",
            "local_file_name",
            "parent_directory",
            "favorite_yn",
            "is_club_shared",
            "deleted",
            "server_is_live_photo",
            "local_motion_photo_start",
            "local_motion_photo_length",
            "server_motion_photo_start",
            "server_motion_photo_length",
            "hash",
            "burst_group"
    };

    public final static String[] folderQueryColumns = new String[]{
            "unique_id",
            "parent_directory",
            "local_file_name",
            "modified_ymdt",
            "file_type"
    };

    /**
     * Holds the 30 names from columns plus "count(*) AS ROW_COUNT" at index 30, so a cursor reads
     * the row count from column 30.
     */
    public final static String[] columnsWithCount = new String[columns.length + 1];

    static {
        System.arraycopy(columns, 0, columnsWithCount, 0, columns.length);
        columnsWithCount[columns.length] = "count(*) AS ROW_COUNT";
    }

    /**
     * Holds 32 entries: the 30 columns, then MAX(shooting_ymdt) aliased as shooting_ymdt at index
     * 30, and the row count at index 31.
     */
    public final static String[] columnsWithMaxShooting = new String[columns.length + 2];

    static {
        System.arraycopy(columns, 0, columnsWithMaxShooting, 0, columns.length);
        columnsWithMaxShooting[columns.length] = "MAX(shooting_ymdt) AS shooting_ymdt";
        columnsWithMaxShooting[columns.length + 1] = "count(*) AS ROW_COUNT";
    }

    public interface FolderColumns {
        String[] columns = new String[]{
                "folder_path",
                "auto_upload_enabled",
                "is_deleted",
        };
    }
}
