/*
 * Represents one media item as a server-side half and a local-side half, plus category, row id,
 * duplicate id and hash, and maps it to and from database rows. toContentValues writes both halves
 * into one row, loadFrom reads them back, and the two static builders produce rows that reset one
 * side only. fromSyncRecord and mergeFrom fill one half from a SyncRecord or another item without
 * touching the other. Absent values use sentinels: -1 for uniqueId, serverFileId, mediaStoreId and
 * sPlaytime, and null for the Boolean flags and strings. getType, getLocalFile and getExifInfo
 * compute their results on first use and cache them.
 */
package app.content.model;

import app.common.CollectionUtil;
import android.content.ContentValues;
import android.database.Cursor;

import app.util.CloudUtils;

import java.io.File;

public class SyncedMediaItem{

    public ServerMediaData serverData;
    public LocalMediaData localData;

    /**
     * May be null; getType then derives it from the display name's extension and stores it here.
     */
    public MediaCategory type;
    /**
     * -1 means the item has no database row yet, and toContentValues then leaves unique_id out.
     */
    public long uniqueId;
    public String dupleMediaId;
    public String hash;

    public SyncedMediaItem(MediaCategory type) {
        // Runs the no-argument constructor first so both halves and the sentinels exist before
        // type is set.
        this();
        this.type = type;
    }

    public SyncedMediaItem() {
        uniqueId = -1;
        this.dupleMediaId = null;
        this.type = null;
        this.hash = null;
        this.serverData = new ServerMediaData();
        this.localData = new LocalMediaData();
    }

    /**
     * Builds fresh halves and copies other into them, with every server field overwritten; the
     * cached File and ExifInterface in localData end up shared with other, not recreated. other
     * must not be null.
     */
    public SyncedMediaItem(SyncedMediaItem other) {
        this.serverData = new ServerMediaData();
        this.localData = new LocalMediaData();
        this.serverData.copyFrom(other.serverData, true);
        this.localData.copyFrom(other.localData);

        this.type = other.type;
        this.uniqueId = other.uniqueId;
        this.dupleMediaId = other.dupleMediaId;
        this.hash = other.hash;
    }

    /**
     * The record's name becomes hash, and applySyncRecord with overwrite true sets every server
     * field, nulls included; localData stays at its defaults.
     */
    public static SyncedMediaItem fromSyncRecord(SyncRecord record) {
        SyncedMediaItem output = new SyncedMediaItem(record.category);
        output.hash = record.name;
        output.serverData.applySyncRecord(record, true);
        return output;
    }

    /**
     * A null value is written as an explicit NULL only when putNull is set, otherwise the key is
     * left out; a null output or key does nothing.
     */
    public final void putValue(ContentValues output, String key, String value, boolean putNull) {
        if (output == null || key == null) {
            return;
        }



        if(value != null) {
            output.put(key, value);

        } else if (putNull) {
            output.putNull(key);

        }
    }

    /**
     * With putNull false the result suits a partial update: unset strings, -1 ids, -1 s_playtime
     * and null flags are left out. With putNull true these columns are all present, null flags
     * written as 0 and -1 sentinels as NULL. Sizes, times, playtime, motion-photo and live-photo
     * values and file_type are written in either mode.
     */
    public ContentValues toContentValues(boolean putNull) {
        ContentValues output = new ContentValues();
        if (uniqueId > -1) {
            output.put("unique_id", uniqueId);
        }

        putValue(output, "local_file_name", this.localData.fileName, putNull);
        putValue(output, "parent_directory", this.localData.parentDirectory, putNull);

        putValue(output, "server_file_name", this.serverData.serverFileName, putNull);
        putValue(output, "thumbnail_uri", this.serverData.thumbnailUri, putNull);
        putValue(output, "download_uri", this.serverData.downloadUri, putNull);
        if(putNull || this.serverData.clubShared != null) {
            // A null Boolean becomes "0", so with putNull true an unknown share state is stored as
            // not shared.
            output.put("is_club_shared", (this.serverData.clubShared != null && this.serverData.clubShared) ? "1" : "0");
        }
        if (this.localData.mediaStoreId == -1) {
            if (putNull)
                output.putNull("local_file_mediastore_id");
        } else
            output.put("local_file_mediastore_id", this.localData.mediaStoreId);

        if (this.serverData.serverFileId == -1) {
            if (putNull)
                output.putNull("server_file_id");
        } else
            output.put("server_file_id", this.serverData.serverFileId);

        if(putNull || this.serverData.favorite != null) {
            // Stored as the integer 1 or 0, whereas is_club_shared above is stored as the string
            // "1" or "0".
            output.put("favorite_yn", (this.serverData.favorite != null && this.serverData.favorite) ? 1 : 0);
        }

        putValue(output, "duple_media_id", this.dupleMediaId, putNull);

        putValue(output, "model", this.localData.model, putNull);
        putValue(output, "s_model", this.serverData.sModel, putNull);

        output.put("file_size", this.localData.fileSize);
        output.put("server_file_size", this.serverData.serverFileSize);
        // getType fills in type from the display name when it is null; if that still yields null,
        // type.code throws.
        MediaCategory type = getType();
        output.put("file_type", type.code);
        output.put("local_shooting_ymdt", this.localData.shootingYmdt);
        output.put("server_shooting_ymdt", this.serverData.serverShootingYmdt);
        output.put("modified_ymdt", this.localData.modifiedYmdt);
        output.put("server_modified_ymdt", this.serverData.serverModifiedYmdt);

        output.put("playtime", this.localData.playtime);
        if(this.serverData.sPlaytime == -1) {
            if (putNull)
                output.putNull("s_playtime");
        } else
            output.put("s_playtime", this.serverData.sPlaytime);

        // hash is never written as NULL, even with putNull true, so these values cannot clear a
        // stored hash.
        if (this.hash != null) {
            output.put("hash", this.hash);
        }

        output.put("local_motion_photo_start", this.localData.motionPhotoStart);
        output.put("local_motion_photo_length", this.localData.motionPhotoLength);
        output.put("server_motion_photo_start", this.serverData.serverMotionPhotoStart);
        output.put("server_motion_photo_length", this.serverData.serverMotionPhotoLength);

        output.put("server_is_live_photo", this.serverData.serverIsLivePhoto);

        // Only images get a burst group, taken from CollectionUtil.burstGroupPattern on the
        // display name; any other type, or a null pattern, writes NULL even when putNull is false.
        String burstGroup = MediaCategory.IMAGE == type
                ? CollectionUtil.burstGroupPattern(getDisplayName())
                : null;

        if (burstGroup != null) {
            output.put("burst_group", burstGroup);
        } else {
            output.putNull("burst_group");
        }

        return output;
    }

    /**
     * Values that reset every server column to its empty state while leaving the local columns
     * alone; a NULL server_file_id reads back as -1 in loadFrom.
     */
    public static ContentValues createServerContentValues() {
        ContentValues content = new ContentValues();
        content.putNull("server_file_id");
        content.putNull("server_file_name");
        content.put("server_file_size", 0L);
        content.putNull("thumbnail_uri");
        content.putNull("download_uri");
        content.put("favorite_yn", 0);
        content.put("is_club_shared", 0);
        content.putNull("s_model");
        content.putNull("s_playtime");
        content.put("server_shooting_ymdt", 0L);
        content.put("server_modified_ymdt", 0L);

        content.put("server_motion_photo_start", 0L);
        content.put("server_motion_photo_length", 0L);
        content.put("server_is_live_photo", 0L);

        return content;
    }

    /**
     * The local-column counterpart; a NULL local_file_mediastore_id reads back as -1 in loadFrom.
     */
    public static ContentValues createLocalContentValues() {
        ContentValues content = new ContentValues();
        content.putNull("local_file_name");
        content.put("file_size", 0L);
        content.putNull("local_file_mediastore_id");
        content.putNull("parent_directory");
        content.putNull("model");
        content.putNull("playtime");
        content.put("local_shooting_ymdt", 0L);
        content.put("modified_ymdt", 0L);

        content.put("local_motion_photo_start", 0L);
        content.put("local_motion_photo_length", 0L);

        return content;
    }

    /**
     * Overwrites both halves and the item fields from the current cursor row; a null or closed
     * cursor leaves the item unchanged. Only server_file_id and local_file_mediastore_id turn NULL
     * into -1, while other columns take whatever the cursor returns for NULL. type is set from the
     * stored file_type code, not derived from the name.
     */
    public void loadFrom(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return;
        }

        int index = cursor.getColumnIndex("server_file_id");
        if (cursor.isNull(index)) {
            this.serverData.serverFileId = -1;
        } else {
            this.serverData.serverFileId = cursor.getLong(cursor.getColumnIndex("server_file_id"));
        }

        String dstFileName = cursor.getString(cursor.getColumnIndex("server_file_name"));
        this.serverData.serverFileName = dstFileName;

        String dstThumbUrl = cursor.getString(cursor.getColumnIndex("thumbnail_uri"));
        this.serverData.thumbnailUri = dstThumbUrl;

        String dstOrigUrl = cursor.getString(cursor.getColumnIndex("download_uri"));
        this.serverData.downloadUri = dstOrigUrl;

        int favoriteYn = cursor.getInt(cursor.getColumnIndex("favorite_yn"));
        // After loading, favorite and clubShared are never null, so a later toContentValues(false)
        // always writes both.
        this.serverData.favorite = (favoriteYn == 1) ? true : false;

        int clubShared = cursor.getInt(cursor.getColumnIndex("is_club_shared"));
        this.serverData.clubShared = (clubShared == 1) ? true : false;

        long srcFileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
        this.localData.fileSize = srcFileSize;

        long dstFileSize = cursor.getLong(cursor.getColumnIndex("server_file_size"));
        this.serverData.serverFileSize = dstFileSize;

        this.localData.model = cursor.getString(cursor.getColumnIndex("model"));
        this.serverData.sModel = cursor.getString(cursor.getColumnIndex("s_model"));

        long dstMediaShootYmdt = cursor.getLong(cursor.getColumnIndex("server_shooting_ymdt"));
        this.serverData.serverShootingYmdt = dstMediaShootYmdt;

        long srcMediaShootYmdt = cursor.getLong(cursor.getColumnIndex("local_shooting_ymdt"));
        this.localData.shootingYmdt = srcMediaShootYmdt;

        long srcMediaModifyYmdt = cursor.getLong(cursor.getColumnIndex("modified_ymdt"));
        this.localData.modifiedYmdt = srcMediaModifyYmdt;

        long dstMediaModifyYmdt = cursor.getLong(cursor.getColumnIndex("server_modified_ymdt"));
        this.serverData.serverModifiedYmdt = dstMediaModifyYmdt;

        int fileType = cursor.getInt(cursor.getColumnIndex("file_type"));
        this.type = MediaCategory.fromCode(fileType);

        long playtime = cursor.getLong(cursor.getColumnIndex("playtime"));
        this.localData.playtime = playtime;

        long dstPlaytime = cursor.getLong(cursor.getColumnIndex("s_playtime"));
        this.serverData.sPlaytime = dstPlaytime;

        this.dupleMediaId = cursor.getString(cursor.getColumnIndex("duple_media_id"));

        this.uniqueId = cursor.getInt(cursor.getColumnIndex("unique_id"));

        index = cursor.getColumnIndex("local_file_mediastore_id");
        if (cursor.isNull(index)) {
            this.localData.mediaStoreId = -1;
        } else {
            this.localData.mediaStoreId = cursor.getLong(cursor.getColumnIndex("local_file_mediastore_id"));
        }

        String srcFileName = cursor.getString(cursor.getColumnIndex("local_file_name"));
        this.localData.fileName = srcFileName;
        // Dropping the cached File makes getLocalFile rebuild it from the newly loaded directory
        // and name.
        this.localData.file = null;

        String srcFolderPath = cursor.getString(cursor.getColumnIndex("parent_directory"));
        this.localData.parentDirectory = srcFolderPath;
        this.localData.file = null;

        this.hash = cursor.getString(cursor.getColumnIndex("hash"));


        this.localData.motionPhotoStart = cursor.getLong(cursor.getColumnIndex("local_motion_photo_start"));
        this.localData.motionPhotoLength = cursor.getLong(cursor.getColumnIndex("local_motion_photo_length"));

        this.serverData.serverMotionPhotoStart = cursor.getLong(cursor.getColumnIndex("server_motion_photo_start"));
        this.serverData.serverMotionPhotoLength = cursor.getLong(cursor.getColumnIndex("server_motion_photo_length"));
        this.serverData.serverIsLivePhoto = cursor.getInt(cursor.getColumnIndex("server_is_live_photo")) == 1;
    }

    /**
     * Example: uniqueId 5, dupleMediaId "d1", server name "a.jpg" and no local name give "[5][d1]
     * , server file : a.jpg".
     */
    public String toString() {
        String logStr = "[" + uniqueId + "]";

        if (dupleMediaId != null) {
            logStr += "[" + dupleMediaId + "] ";
        }

        if (serverData.serverFileName != null) {
            logStr += ", server file : " + serverData.serverFileName;
        }

        if (this.localData.fileName != null) {
            logStr += ", local file : " + this.localData.fileName;
        }

        return logStr;
    }

    /**
     * The local name wins over the server name, and null means neither is set; getType and the
     * burst group both depend on this choice.
     */
    public String getDisplayName() {
        if (this.localData.fileName != null) {
            return this.localData.fileName;
        }

        if (this.serverData.serverFileName != null) {
            return this.serverData.serverFileName;
        }

        return null;
    }

    /**
     * Same as getType(), under the name the database builders use.
     */
    public MediaCategory getMediaCategory() {
        return getType();
    }

    /**
     * The first derived value is cached, so a later name change does not alter the type unless
     * type is set back to null.
     */
    public MediaCategory getType() {
        if (this.type == null) {
            this.type = MediaCategory.fromExtension(getDisplayName());
        }

        return this.type;
    }

    /**
     * Returns the later of the two shooting times; e.g. local 100 and server 250 give 250, and an
     * unset side (0) never beats a positive one.
     */
    public long getMaxLastModified() {
        return Math.max(localData.shootingYmdt, serverData.serverShootingYmdt);
    }

    /**
     * Both the directory and the name must be set; a name alone, as after setFileName, does not
     * count.
     */
    public boolean hasLocalFile() {
        return localData != null && localData.parentDirectory != null && localData.fileName != null;
    }

    public File getLocalFile() {
        if (hasLocalFile() == false) {
            return null;
        }

        // The File is cached in localData and shared with any copy made by
        // LocalMediaData.copyFrom; setFileName and loadFrom clear it.
        if (localData.file == null) {
            localData.file = new File(localData.parentDirectory, localData.fileName);
        }

        return this.localData.file;
    }

    /**
     * Needs both a real id and a name; an id without a name counts as no server file.
     */
    public boolean hasServerFile() {
        return serverData != null && serverData.serverFileId != -1 && serverData.serverFileName != null;
    }

    /**
     * Reads the EXIF Model tag, so the result is null for non-images and for items without a local
     * file; localData.model is not consulted.
     */
    public String getModel() {
        if (getExifInfo() != null) {
            return getExifInfo().getAttribute("Model");
        } else {
            return null;
        }

    }

    /**
     * The ExifInterface is built once per LocalMediaData and cached; if creation returns null, the
     * next call tries again.
     */
    public final androidx.exifinterface.media.ExifInterface getExifInfo() {
        if (getLocalFile() != null && getType() == MediaCategory.IMAGE) {
            if (localData.exifInfo == null) {
                localData.exifInfo = CloudUtils.createExifInterface(getLocalFile().getAbsolutePath());
            }

            return localData.exifInfo;
        }

        return null;
    }

    public void setFileName(String name) {
        // Only spaces are stripped for this check. "   " becomes null, but "\t" is kept. The value
        // goes into localData.fileName.
        if(name != null && name.replace(" ", "").isEmpty()) {
            name = null;
        }

        localData.fileName = name;
        // Drops the cached File so getLocalFile builds one from the new name.
        localData.file = null;
    }

    /**
     * A server merge uses overwrite true, so every server field is replaced, null and -1 included;
     * a local merge replaces every local field. type, uniqueId, dupleMediaId and hash are never
     * merged.
     */
    public void mergeFrom(SyncedMediaItem item, SyncSource src) {
        if(item == null || src == null) {
            return;
        }

        switch (src) {
            case SERVER:
                serverData.copyFrom(item.serverData, true);
                break;

            case LOCAL:
                localData.copyFrom(item.localData);
                break;
        }
    }

    /**
     * Server-side half: -1 in serverFileId and sPlaytime and null in the Boolean and string fields
     * mean not known.
     */
    public static class ServerMediaData {
        public long serverFileId;
        public String serverFileName;
        public long serverFileSize;
        public String thumbnailUri;
        public String downloadUri;
        public Boolean clubShared;
        public Boolean favorite;
        /**
         * Copied by copyFrom, but neither written by toContentValues nor read by loadFrom.
         */
        public boolean flag;
        public String sModel;
        public long sPlaytime;
        public long serverShootingYmdt;
        public long serverModifiedYmdt;
        public boolean serverIsLivePhoto;
        public long serverMotionPhotoStart;
        public long serverMotionPhotoLength;

        public ServerMediaData() {
            this.serverFileId = -1;
            this.serverFileName = null;
            this.serverFileSize = 0;
            this.thumbnailUri = null;
            this.downloadUri = null;
            this.clubShared = null;
            this.favorite = null;
            this.flag = false;
            this.sModel = null;
            this.sPlaytime = -1;
            this.serverShootingYmdt = 0L;
            this.serverModifiedYmdt = 0L;
            this.serverIsLivePhoto = false;
            this.serverMotionPhotoStart = 0;
            this.serverMotionPhotoLength = 0;
        }

        /**
         * Pairs fields whose names do not match (retryTime to serverFileId, modifiedTime to size,
         * checksum to downloadUri, deleted to clubShared), so follow these lines, not the names,
         * when changing it. With overwrite false, only the six guarded fields keep their old
         * values when the record's are null; the rest are always replaced, and serverModifiedYmdt
         * is reset to 0.
         */
        public void applySyncRecord(SyncRecord record, boolean overwrite) {
            this.serverFileId = record.retryTime;
            this.serverFileName = record.remotePath;
            this.serverFileSize = record.modifiedTime;
            if(overwrite || record.serverId != null) {
                this.thumbnailUri = record.serverId;
            }
            if(overwrite || record.checksum != null) {
                this.downloadUri = record.checksum;
            }
            if(overwrite || record.shared != null) {
                this.favorite = record.shared;
            }
            if(overwrite || record.deleted != null) {
                this.clubShared = record.deleted;
            }
            if(overwrite || record.mimeType != null) {
                this.sModel = record.mimeType;
            }
            if(overwrite || record.parentId != null) {
                // A null parentId, reached only with overwrite true, maps to the -1 sentinel; a
                // parentId of 42 gives sPlaytime 42.
                this.sPlaytime = record.parentId == null ? -1 : record.parentId;
            }
            this.serverShootingYmdt = record.sentBytes;
            this.serverModifiedYmdt = 0;
            this.serverIsLivePhoto = record.pending;
            this.serverMotionPhotoStart = record.startTime;
            this.serverMotionPhotoLength = record.endTime;
        }

        /**
         * With overwrite false, only the ids, strings, Booleans and sPlaytime that are set in
         * other are copied; sizes, times, flag and the live-photo and motion-photo values are
         * always copied. A null other does nothing.
         */
        public void copyFrom(ServerMediaData other, boolean overwrite) {
            if(other == null) {
                return;
            }
            if(overwrite || other.serverFileId != -1) {
                this.serverFileId = other.serverFileId;
            }
            if(overwrite || other.serverFileName != null) {
                this.serverFileName = other.serverFileName;
            }
            if(overwrite || other.thumbnailUri != null) {
                this.thumbnailUri = other.thumbnailUri;
            }
            if(overwrite || other.downloadUri != null) {
                this.downloadUri = other.downloadUri;
            }
            if(overwrite || other.favorite != null) {
                this.favorite = other.favorite;
            }
            if(overwrite || other.clubShared != null) {
                this.clubShared = other.clubShared;
            }
            if(overwrite || other.sModel != null) {
                this.sModel = other.sModel;
            }
            if(overwrite || other.sPlaytime != -1) {
                this.sPlaytime = other.sPlaytime;
            }
            this.serverFileSize = other.serverFileSize;
            this.serverShootingYmdt = other.serverShootingYmdt;
            this.serverModifiedYmdt = other.serverModifiedYmdt;
            this.flag = other.flag;
            this.serverIsLivePhoto = other.serverIsLivePhoto;
            this.serverMotionPhotoStart = other.serverMotionPhotoStart;
            this.serverMotionPhotoLength = other.serverMotionPhotoLength;
        }
    }

    /**
     * Local-side half: mediaStoreId -1 means no MediaStore row, and file and exifInfo are caches
     * derived from parentDirectory and fileName.
     */
    public static class LocalMediaData {
        public long mediaStoreId;
        public long fileSize;
        public String parentDirectory;
        public String fileName;
        public String model;
        public long playtime;
        public long shootingYmdt;
        public long modifiedYmdt;
        public long motionPhotoStart;
        public long motionPhotoLength;
        public File file;
        public androidx.exifinterface.media.ExifInterface exifInfo;

        public LocalMediaData() {
            this.mediaStoreId = -1;
            this.fileSize = 0;
            this.parentDirectory = null;
            this.fileName = null;
            this.model = null;
            this.playtime = 0;
            this.shootingYmdt = 0;
            this.modifiedYmdt = 0;
            this.motionPhotoStart = 0;
            this.motionPhotoLength = 0;
            this.file = null;
        }

        /**
         * Copies every field unconditionally, including the cached File and ExifInterface
         * references, which then point to the same objects in both halves.
         */
        public void copyFrom(LocalMediaData data) {
            if(data == null) {
                return;
            }
            this.mediaStoreId = data.mediaStoreId;
            this.fileName = data.fileName;
            this.fileSize = data.fileSize;
            this.parentDirectory = data.parentDirectory;
            this.model = data.model;
            this.playtime = data.playtime;
            this.shootingYmdt = data.shootingYmdt;
            this.modifiedYmdt = data.modifiedYmdt;
            this.motionPhotoStart = data.motionPhotoStart;
            this.motionPhotoLength = data.motionPhotoLength;
            this.file = data.file;
            this.exifInfo = data.exifInfo;
        }
    }

    public enum SyncSource {
        SERVER,
        LOCAL,
    }
}
