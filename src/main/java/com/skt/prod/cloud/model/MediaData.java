package com.skt.prod.cloud.model;

import android.os.Parcelable;

import java.io.File;

import app.api.request.OperationResult;
import app.content.model.MediaCategory;
import app.image.source.ThumbnailSource;
import app.imageviewer.ListType;

/**
 * A photo or video as the gallery, the viewers and the transfer code see it, whether it is on the
 * phone, on the server or both. Implemented by GalleryMediaData (the phone's and the cloud's
 * media) and ClubMediaData (a club's media).
 *
 * The methods that every kind of media answers are abstract; the others have defaults for media
 * that do not have the property (no server side, no local copy, no motion photo ...).
 */
public interface MediaData extends Parcelable {

    /** Where a media item lives. */
    enum SourceType {
        CLOUD, MOBILE, INVALID
    }

    // ---- identity and kind

    /** An id unique among all media of the app (local and server). */
    long getUniqueId();

    MediaCategory getCategory();

    default MediaCategory getMediaCategory() {
        return getCategory();
    }

    default ListType getMediaType() {
        return ListType.GALLERY;
    }

    default SourceType getSourceType() {
        return SourceType.INVALID;
    }

    boolean isGif();

    default boolean isLivePhoto() {
        return false;
    }

    boolean isMotionPhoto();

    default long getMotionPhotoStart() {
        return 0L;
    }

    default long getMotionPhotoLength() {
        return 0L;
    }

    /** Duration of a video in milliseconds; 0 for a photo. */
    long getPlaytime();

    /** Rotation in degrees. */
    int getRotation();

    default int getFlags() {
        return 0;
    }

    default int getVersion() {
        return 0;
    }

    default int getRevision() {
        return 0;
    }

    /** The server file's status (FileData.fileStatus, kept in the version); 0 is an unfinished upload. */
    default int getFileStatus() {
        return getVersion();
    }

    default String getDupleMediaId() {
        return null;
    }

    // ---- state

    boolean isHidden();

    boolean isCloudOnly();

    default boolean isLocalOnly() {
        return false;
    }

    default boolean isReadOnly() {
        return false;
    }

    default boolean isFavorite() {
        return false;
    }

    void setFavorite(Boolean value);

    default boolean isClubShared() {
        return false;
    }

    default void setClubShared(Boolean value) {
    }

    default boolean hasLocalFile() {
        return getLocalPath() != null;
    }

    default boolean hasServerFile() {
        return false;
    }

    // ---- times

    default MediaTime getShootingTime() {
        return getModifiedTime();
    }

    default MediaTime getModifiedTime() {
        return new MediaTime(0L);
    }

    default long getServerModifiedTime() {
        return 0L;
    }

    default long getServerCreatedTime() {
        return 0L;
    }

    // ---- local copy

    /** The local file, or null when there is none. */
    File getFile();

    /** Full path of the local file, or null. */
    String getLocalPath();

    default String getLocalDirectory() {
        return null;
    }

    default String getLocalFileName() {
        return null;
    }

    default long getMediaStoreId() {
        return -1L;
    }

    /** Size in bytes. */
    long getFileSize();

    // ---- server side

    default long getServerFileId() {
        return -1L;
    }

    default String getServerFileName() {
        return null;
    }

    default long getServerFileSize() {
        return 0L;
    }

    default long getCloudId() {
        return -1L;
    }

    default long getFolderId() {
        return -1L;
    }

    default long getAlbumId() {
        return -1L;
    }

    default String getDisplayFileName() {
        return getServerFileName();
    }

    String getThumbnailUri();

    default String getDownloadUri() {
        return null;
    }

    default ThumbnailSource.ThumbnailPolicy getPolicy() {
        return null;
    }

    // ---- conversions

    /** The media as a file entry of the file lists. */
    FileData toFileData();

    default FileData getFileData() {
        return toFileData();
    }

    // ---- kind and state as the lists and viewers ask for it

    /** The list the media was opened from; club media overrides it. */
    default ListType getListType() {
        return getMediaType();
    }

    /** The shooting time in milliseconds: the key of the date slots and of the selection. */
    default long getTimestamp() {
        MediaTime time = getShootingTime();
        return time == null ? 0L : time.getTime();
    }

    default boolean isMedia() {
        return getCategory() == MediaCategory.IMAGE || getCategory() == MediaCategory.VIDEO;
    }

    default boolean isFolder() {
        return false;
    }

    default boolean isSelectable() {
        return true;
    }

    /** True when the media has neither a local file nor a server folder to show as its path. */
    default boolean hasNoPath() {
        return getLocalPath() == null && getFolderId() < 0;
    }

    default boolean canOpenFolder() {
        return !hasNoPath();
    }

    /** True when the media must be fetched from the server to be shown. */
    default boolean isRemote() {
        return !hasLocalFile();
    }

    /** How many copies of the media the duplicate group holds (1 when it has none). */
    default int getCopyCount() {
        return 1;
    }

    /** The duplicate group of the media's copies, or null. */
    default String getCopyGroupKey() {
        return getDupleMediaId();
    }

    default boolean isGroup() {
        return getCopyCount() > 1;
    }

    default int getItemCount() {
        return getCopyCount();
    }

    default int getGroupCount() {
        return getCopyCount();
    }

    default String getGroupKey() {
        return getCopyGroupKey();
    }

    // ---- the same properties under the names the lists and tiles use

    /** The server file id, the key of the favourite and club-shared marks. */
    default long getId() {
        return getServerFileId();
    }

    default long getItemId() {
        return getServerFileId();
    }

    default long getKey() {
        return getServerFileId();
    }

    /** The MediaStore id of the local copy, -1 when there is none. */
    default long getLocalId() {
        return getMediaStoreId();
    }

    default File getLocalFile() {
        return getFile();
    }

    default String getFileName() {
        return getLocalFileName() != null ? getLocalFileName() : getDisplayFileName();
    }

    default String getParentPath() {
        return getLocalDirectory();
    }

    default String getThumbnailUrl() {
        return getThumbnailUri();
    }

    default void setShared(boolean value) {
        setClubShared(value);
    }

    default boolean hasMotionPhoto() {
        return isMotionPhoto();
    }

    /** Where the video part of a motion photo starts in the file, and its length. */
    default long getVideoOffset() {
        return getMotionPhotoStart();
    }

    default long getVideoLength() {
        return getMotionPhotoLength();
    }

    /** Only club media is stored encrypted. */
    default boolean isEncrypted() {
        return false;
    }

    /** Media that can't be opened or acted on (club media overrides these). */
    default boolean isUnavailable() {
        return false;
    }

    default boolean isAvailable() {
        return !isUnavailable();
    }

    default boolean isBlocked() {
        return false;
    }

    default boolean isTransferBlocked() {
        return false;
    }

    default boolean isLocal() {
        return hasLocalFile();
    }

    default boolean isLocalFile() {
        return hasLocalFile();
    }

    default boolean isCloudFile() {
        return hasServerFile();
    }

    default boolean isOnServer() {
        return hasServerFile();
    }

    default boolean isCloudMedia() {
        return hasServerFile();
    }

    /** The time the date grids group the media by. */
    default MediaTime getTime() {
        return getShootingTime();
    }

    /** Duration of a video in milliseconds. */
    default long getDuration() {
        return getPlaytime();
    }

    /** Start of the part of a video to play, in ms; 0 plays from the beginning. */
    default long getStartTime() {
        return 0L;
    }

    /** End of the part of a video to play, in ms; 0 (not after the start) plays to the end. */
    default long getEndTime() {
        return 0L;
    }

    /** The id the media's copies (burst frames, duplicates) share. */
    default String getHash() {
        return getDupleMediaId();
    }

    default int getBurstCount() {
        return getCopyCount();
    }

    default int getSiblingCount() {
        return getCopyCount();
    }

    /** The year, month (1 to 12) and day of the shooting time, for the date headers. */
    final class DateInfo {
        public final int year;
        public final int month;
        public final int day;

        public DateInfo(long timeMillis) {
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.setTimeInMillis(timeMillis);
            year = calendar.get(java.util.Calendar.YEAR);
            month = calendar.get(java.util.Calendar.MONTH) + 1;
            day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
        }
    }

    default DateInfo getDateInfo() {
        return new DateInfo(getTimestamp());
    }

    /** The member who posted the media; only club media has one. */
    default String getUserId() {
        return null;
    }

    /** A short description for logs: kind, id and where the media lives. */
    default String getInfo() {
        return getCategory() + " " + getUniqueId() + " " + getSourceType();
    }

    /** The copy on the phone that can be shared without a download, or null. */
    default File getCachedFile() {
        File file = getLocalFile();
        return file != null && file.exists() ? file : null;
    }

    default boolean isCached() {
        return getCachedFile() != null;
    }

    default String getCachedFileName() {
        File file = getCachedFile();
        return file == null ? null : file.getName();
    }

    /** True when the server holds the media, so it can be downloaded. */
    default boolean isDownloadable() {
        return hasServerFile();
    }

    /** Moves the media between sourcePath and destinationPath; null when no transfer applies. */
    default OperationResult createTransferTask(String sourcePath, String destinationPath) {
        return null;
    }
}
