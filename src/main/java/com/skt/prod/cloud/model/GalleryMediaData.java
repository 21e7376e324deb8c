/*
 * Models one gallery item that may exist on the device, in the cloud, or in both, split into three
 * parts: shared database fields (CommonDatabaseData), cloud-side fields (ServerData) and
 * device-side fields (LocalData). fromCursor fills all three parts from one database row. The
 * getters then read one part or merge both sides, preferring the server file name for display and
 * the later of two nonzero timestamps. hasServerFile and hasLocalFile decide which sides are
 * present, and that choice drives toFileData, getSourceType, getPolicy, isLocalOnly and
 * isCloudOnly. The item and each part are Parcelables, so every writeToParcel must stay in step
 * with its matching Parcel constructor.
 */
package com.skt.prod.cloud.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;

import app.content.model.MediaCategory;
import app.content.model.SyncedMediaItem;
import app.content.model.SyncRecord;
import app.image.source.ThumbnailSource;
import app.club.api.ClubServiceImpl;
import app.cloud.files.api.CloudFileApiClient;
import app.files.results.FileApiImpl;
import app.share.api.ShareResults;
import app.api.request.OperationResult;
import app.imageviewer.ListType;
import app.util.Utilities;

import java.io.File;
import java.util.HashMap;

/**
 * The no-argument constructor creates all three parts, and most getters dereference them without
 * null checks. Only hasLocalFile and hasServerFile tolerate a null part.
 */
public class GalleryMediaData implements MediaData {

    public CommonDatabaseData commonData;
    public ServerData serverData;
    public LocalData localData;

    /**
     * Bit flags from an optional cursor column. They stay 0 unless fromCursor gets a flagsIndex
     * above -1 or setFlags is called. equals and hashCode both use them.
     */
    public int mediaFlags = 0;
    /**
     * Parceled by ordinal, so the order of the ListType constants decides how a parcel reads back.
     * writeToParcel requires this to be non-null.
     */
    public ListType mediaType = ListType.GALLERY;

    /**
     * Cached results of getShootingTime and getModifiedTime. Each is rebuilt only when the merged
     * timestamp changes, so repeated calls return the same instance.
     */
    public MediaTime shootingTime = null;
    public MediaTime modifiedTime = null;

    @Override
    public FileData toFileData() {

        // Local-only items have no server view, so callers must handle a null result.
        if (!hasServerFile()) {
            return null;
        }

        // The anonymous subclass resolves getFile through this item at call time, so it returns
        // null when there is no local file and the path cached in localData otherwise.
        FileData rc = new FileData() {
            @Override
            public File getFile() {
                return GalleryMediaData.this.getFile();
            }
        };

        rc.fileStatus = serverData.version;
        rc.fileId = serverData.serverFileId;
        rc.fileSize = serverData.serverFileSize;
        rc.parentFolderId = serverData.serverParentId;
        rc.downloadUri = serverData.downloadUri;
        rc.thumbnailUri = serverData.thumbnailUri;
        rc.subType = 1;
        rc.createdYmdt = serverData.serverUpdatedTime;
        rc.modifiedYmdt = serverData.serverModifiedTime;
        rc.fileName = serverData.serverFileName;
        rc.password = serverData.serverKey;
        rc.encryptedYn = serverData.hidden;
        rc.fileType = getCategory();
        // A revision of 0 or below is reported as 1, the same rule getRevision applies.
        rc.category =  serverData.revision > 0 ? serverData.revision : 1;
        rc.sharedYn = serverData.starred;
        rc.shareFolderId = serverData.serverCreatedTime;
        rc.sharePermission = getRotation();
        rc.isLivePhoto = serverData.isLivePhoto;
        rc.motionPhotoStartOffset = serverData.serverMotionPhotoStart;
        rc.motionPhotoLength = serverData.serverMotionPhotoLength;

        return rc;
    }

    @Override
    public OperationResult createTransferTask(String sourcePath, String destinationPath) {

        // The revision picks the API that performs the transfer. Revision 2 goes through the
        // hidden-folder manager's repository with its token and member id, and revision 3 returns
        // null without a call. Revisions 8 and 11 use the share-folder API with serverCreatedTime,
        // revision 9 uses the club service, and any other value, including the default 0, uses the
        // app config with the disk id from CloudPreferenceManager.
        switch (serverData.revision) {
            case 2:
                return ((FileApiImpl) ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).remoteRepository).uploadLocalFile(
                        ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).token,
                        ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).memberId, sourcePath, this.serverData.serverFileId,
                        this.serverData.serverFileSize, destinationPath, this.serverData.serverKey, 0L, 0L, null);
            case 3:
                return null;
            case 8:
            case 11:
                return ((ShareResults) CloudApplication.getInstance().getAppComponent().getShareFolderApi()).transferRange(sourcePath, this.serverData.serverFileId,
                        this.serverData.serverFileSize, destinationPath, this.serverData.serverCreatedTime, this.serverData.serverKey, 0L, 0L, null);
            case 9:
                return ((ClubServiceImpl) CloudApplication.getInstance().getAppComponent().getClubService()).downloadFile(sourcePath, destinationPath, 2L, -1L,
                        0L, -1L, this.serverData.serverKey, null);
            default:
                return CloudApplication.getInstance().getAppComponent().getAppConfig().uploadLocalFile(((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getDiskId(), sourcePath, this.serverData.serverFileId,
                        destinationPath, this.serverData.serverFileSize, this.serverData.serverKey, 0L, 0L, null);
        }
    }

    @Override
    public long getServerModifiedTime() {
        return serverData.serverModifiedTime;
    }

    @Override
    public long getServerCreatedTime() {
        return serverData.serverCreatedTime;
    }

    @Override
    public MediaTime getModifiedTime() {
        // Both nonzero gives the later value; otherwise whichever one is nonzero wins. For
        // example, local 1000 and server 1500 give 1500, local 0 and server 1500 give 1500, local
        // 1000 and server 0 give 1000, and both 0 give 0.
        long ymdt = (localData.localModifiedTime != 0L && serverData.serverModifiedTime != 0L)? Math.max(localData.localModifiedTime, serverData.serverModifiedTime) :(localData.localModifiedTime == 0L? serverData.serverModifiedTime: localData.localModifiedTime);
        // The existing MediaTime is reused while the merged time is unchanged, so callers that
        // compare by identity see a stable object.
        if (modifiedTime == null || modifiedTime.time != ymdt) {
            modifiedTime = new MediaTime(ymdt);
        }
        return modifiedTime;
    }

    @Override
    public String getServerFileName() {
        return serverData.serverFileName;
    }

    @Override
    public long getServerFileId() {
        return serverData.serverFileId;
    }

    @Override
    public MediaTime getShootingTime() {
        // This uses the same merge rule as getModifiedTime, applied to the local and server
        // shooting times.
        long ymdt = (localData.localShootingTime != 0 && serverData.serverShootingTime != 0)? Math.max(localData.localShootingTime, serverData.serverShootingTime) :(localData.localShootingTime == 0? serverData.serverShootingTime: localData.localShootingTime);
        if (shootingTime == null || shootingTime.time != ymdt) {
            shootingTime = new MediaTime(ymdt);
        }
        return shootingTime;
    }

    @Override
    public MediaCategory getMediaCategory() {
        return getCategory();
    }

    @Override
    public MediaCategory getCategory() {
        // When the type is still unset, it is inferred from the display name's extension and
        // stored back into commonData. Renaming the file later does not change the stored type.
        if (commonData.fileType == null)  {
            commonData.fileType = MediaCategory.fromExtension(getDisplayFileName());
        }
        return commonData.fileType;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public long getUniqueId() {
        return commonData.uniqueId ;
    }

    @Override
    public boolean isGif() {
        // An item with neither a server nor a local name cannot be a GIF.
        if (getDisplayFileName() == null) {
            return false;
        }
        // The check runs after Utilities.stripCbeExtension and is case-insensitive, so "photo.GIF"
        // lowercases to "photo.gif" and matches.
        return Utilities.stripCbeExtension(getDisplayFileName()).toLowerCase().endsWith(".gif");
    }

    @Override
    public String getDupleMediaId() {
        return commonData.dupleMediaId;
    }

    /** Copies in the media's duplicate group, as a grouped query counted them; 1 otherwise. */
    public int copyCount = 1;

    @Override
    public int getCopyCount() {
        return copyCount;
    }

    /**
     * This type tracks no cloud, folder or album id, so these three getters return -1.
     */
    @Override
    public long getCloudId() {
        return -1;
    }

    @Override
    public long getFolderId() {
        return -1;
    }

    @Override
    public long getAlbumId() {
        return -1;
    }

    @Override
    public String getDisplayFileName() {
        // The server name wins when both are set: server "a.jpg" with local "b.jpg" returns
        // "a.jpg". Null means neither side has a name.
        if (serverData.serverFileName != null) {
            return serverData.serverFileName;
        } else if (localData.fileName != null) {
            return localData.fileName;
        }
        return null;
    }

    @Override
    public String getLocalDirectory() {
        return localData.parentDirectory;
    }

    @Override
    public String getLocalFileName() {
        return localData.fileName;
    }

    @Override
    public File getFile() {
        // There is no path unless both parentDirectory and fileName are set.
        if (!hasLocalFile())  {
            return null;
        }
        // The File is built once and cached in localData. applyMediaStoreInfo and fromCursor clear
        // the cache, but assigning the path fields directly does not, so such code must also null
        // localData.file.
        if (localData.file == null) {
            localData.file = new File(localData.parentDirectory, localData.fileName);
        }
        return localData.file;
    }

    @Override
    public ThumbnailSource.ThumbnailPolicy getPolicy() {
        // Items with a device copy take their thumbnail locally first; cloud-only or empty items
        // use the default policy.
        return hasLocalFile() ? ThumbnailSource.ThumbnailPolicy.LOCAL_THUMBNAIL_FIRST : ThumbnailSource.ThumbnailPolicy.DEFAULT;
    }

    @Override
    public boolean isFavorite() {
        // A null favorite, meaning unknown, reads as false.
        return serverData.favorite !=null && serverData.favorite;
    }

    @Override
    public String getDownloadUri() {
        return serverData.downloadUri;
    }

    @Override
    public String getThumbnailUri() {
        return serverData.thumbnailUri;
    }

    @Override
    public long getMediaStoreId() {
        return localData.mediaStoreId;
    }

    /**
     * Returns null without a local file. Otherwise the local file's path.
     */
    @Override
    public String getLocalPath() {
        File file = getFile();
        if (file == null) {
            return null;
        }
        return file.getPath();
    }

    @Override
    public long getFileSize() {
        // This is always the device-side size, so a cloud-only item reports whatever file_size the
        // row held, typically 0. The cloud size comes from getServerFileSize.
        return localData.fileSize;
    }

    @Override
    public long getServerFileSize() {
        return serverData.serverFileSize;
    }

    @Override
    public boolean isHidden() {
        return serverData.hidden;
    }

    @Override
    public int getVersion() {
        return serverData.version;
    }

    @Override
    public boolean isLocalOnly() {
        // isLocalOnly and isCloudOnly are both false when the item exists on both sides or on
        // neither.
        return !hasServerFile() && hasLocalFile();
    }

    @Override
    public boolean isCloudOnly() {
        return hasServerFile() && !hasLocalFile();
    }

    /**
     * A null clubShared, meaning unknown, reads as false.
     */
    @Override
    public boolean isClubShared() {
        return serverData.clubShared !=null && serverData.clubShared;
    }

    @Override
    public boolean hasLocalFile() {
        // Presence needs both path fields. mediaStoreId is not consulted, so an item with a path
        // but mediaStoreId -1 still counts as local.
        return localData != null  && ( localData.parentDirectory != null && localData.fileName != null );
    }

    @Override
    public boolean hasServerFile() {
        // Presence needs an id other than -1 and a non-null name. An id of 0 counts as a server
        // file.
        return serverData != null && ( serverData.serverFileId != -1 && serverData.serverFileName != null);
    }

    @Override
    public int getFlags() {
        return mediaFlags;
    }

    @Override
    public int getRevision() {
        // The default revision 0, or any negative value, is reported as 1.
        return serverData.revision > 0? serverData.revision : 1;
    }

    @Override
    public int getRotation() { return serverData.rotation; }

    @Override
    public ListType getMediaType() { return mediaType; }

    @Override
    public long getPlaytime() {
        // Local playtime wins whenever a local file exists, even if it is still the default -1.
        return hasLocalFile() ? localData.playtime : serverData.serverPlaytime;
    }

    @Override
    public MediaData.SourceType getSourceType() {
        // Cloud takes priority, so an item present on both sides reports CLOUD. INVALID means
        // neither side is present.
        if (hasServerFile()) {
            return MediaData.SourceType.CLOUD;
        } else if (hasLocalFile()) {
            return MediaData.SourceType.MOBILE;
        }
        return MediaData.SourceType.INVALID;
    }

    @Override
    public boolean isLivePhoto() {
        return serverData.isLivePhoto;
    }

    @Override
    public boolean isMotionPhoto() {
        // An item counts as a motion photo if either side has a start offset above 0.
        return localData.motionPhotoStart > 0 || serverData.serverMotionPhotoStart > 0;
    }

    @Override
    public long getMotionPhotoStart() {
        // The start offset and length come from the local side only. The server values are
        // reachable through serverData and toFileData.
        return localData.motionPhotoStart;
    }

    @Override
    public long getMotionPhotoLength() {
        return localData.motionPhotoLength;
    }

    public void setMediaStoreId(long value)  {
        localData.mediaStoreId = value;
    }

    @Override
    public void setFavorite(Boolean value) {
        serverData.favorite = value;
    }

    @Override
    public void setClubShared(Boolean value) {
        serverData.clubShared = value;
    }

    public void setServerFileName(String value) {
        serverData.serverFileName = value;
    }

    public void setServerParentId(long value) {
        serverData.serverParentId = value;
    }

    public void setServerModifiedTime(long value)  {
        serverData.serverModifiedTime = value;
    }

    public void setThumbnailUri(String value) {
        serverData.thumbnailUri = value;
    }

    public void setDownloadUri(String value) {
        serverData.downloadUri = value;
    }

    public void setFlags(int value)  {
        mediaFlags = value;
    }

    @Override
    public boolean equals(Object other) {
        // Equality compares the flags, the three parts by their own equals, and the media type.
        // copyCount and the cached MediaTime objects are ignored.
        if (this == other) return true;

        if (other == null || GalleryMediaData.class != other.getClass()) return false;

        GalleryMediaData that = (GalleryMediaData) other;

        if (mediaFlags != that.mediaFlags) return false;
        if (commonData != null ? !commonData.equals(that.commonData) : that.commonData != null) return false;
        if (serverData != null ? !serverData.equals(that.serverData) : that.serverData != null) return false;
        if (localData != null ? !localData.equals(that.localData) : that.localData != null) return false;
        return mediaType == that.mediaType;
    }

    @Override
    public int hashCode() {
        // The hash uses only flags, uniqueId and mediaType. This stays consistent with equals,
        // because equal CommonDatabaseData implies an equal uniqueId.
        int result = mediaFlags;
        long id = commonData != null ? commonData.uniqueId : 0L;
        // The long is folded into an int. uniqueId -1 folds to 0 because -1 ^ 0xFFFFFFFF leaves
        // the low 32 bits zero, and uniqueId 5 folds to 5.
        result = 31 * result + (int) (id ^ (id >>> 32));
        result = 31 * result + (mediaType != null ? mediaType.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order must match GalleryMediaData(Parcel): the three parts, then flags, the
        // mediaType ordinal and copyCount.
        dest.writeParcelable(commonData, flags);
        dest.writeParcelable(serverData, flags);
        dest.writeParcelable(localData, flags);
        dest.writeInt(mediaFlags);
        dest.writeInt(mediaType.ordinal());
        dest.writeInt(copyCount);
    }

    @Override
    public String toString() {
        // The three parts must be non-null. uniqueId 12, dupleMediaId "abc" and server name
        // "a.jpg" produce "[12][abc] , server file : a.jpg".
        String message = "[" + commonData.uniqueId + "]";
        if (commonData.dupleMediaId != null){
            message += "[" + commonData.dupleMediaId + "] " ;
        }
        if (serverData.serverFileName != null){
            message += ", server file : "+ serverData.serverFileName ;
        }
        if (localData.fileName != null) {
            message += ", local file : " + localData.fileName;
        }
        return message;
    }

    /**
     * Android uses this creator to rebuild an item from a parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<GalleryMediaData> CREATOR = new Parcelable.Creator<GalleryMediaData>() {
        @Override
        public GalleryMediaData createFromParcel(Parcel source) {
            return new GalleryMediaData(source);
        }

        @Override
        public GalleryMediaData[] newArray(int size) {
            return new GalleryMediaData[size];
        }
    };

    /**
     * Database identity shared by both sides: a row id (-1 until set), a duplicate-group id, the
     * media category and a content hash.
     */
    public static class CommonDatabaseData implements Parcelable {

        public long uniqueId = -1;
        public String dupleMediaId = null;
        public MediaCategory fileType;
        public String hash;

        /**
         * Copies the four identity fields from a synced item and overwrites any type that was
         * inferred earlier.
         */
        public void applyDatabaseInfo(SyncedMediaItem mediaItem2) {
            uniqueId = mediaItem2.uniqueId;
            dupleMediaId = mediaItem2.dupleMediaId;
            fileType = mediaItem2.type;
            hash = mediaItem2.hash;
        }

        /**
         * All four fields take part in equality, so two items with the same uniqueId but different
         * hashes are not equal.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (other == null || CommonDatabaseData.class != other.getClass()) return false;

            CommonDatabaseData that = (CommonDatabaseData) other;

            if (uniqueId != that.uniqueId) return false;
            if (dupleMediaId != null ? !dupleMediaId.equals(that.dupleMediaId) : that.dupleMediaId != null)
                return false;
            if (hash != null ? !hash.equals(that.hash) : that.hash != null) return false;
            return fileType == that.fileType;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(uniqueId);
            dest.writeString(dupleMediaId);
            // A null category is written as 0, and the Parcel constructor maps 0 back to null.
            dest.writeInt(fileType == null ? 0: fileType.code);
            dest.writeString(hash);
        }

        public static final Parcelable.Creator<CommonDatabaseData> CREATOR =
                new Parcelable.Creator<CommonDatabaseData>() {

                    @Override
                    public CommonDatabaseData createFromParcel(Parcel source) {
                        return new CommonDatabaseData(source);
                    }

                    @Override
                    public CommonDatabaseData[] newArray(int size) {
                        return new CommonDatabaseData[size];
                    }
                };

        public CommonDatabaseData() {
        }

        /**
         * The read order must match writeToParcel: id, duplicate id, category code, then hash.
         */
        public CommonDatabaseData(Parcel parcel) {
            this.uniqueId = parcel.readLong();
            this.dupleMediaId = parcel.readString();
            int value = parcel.readInt();
            this.fileType = value == 0 ? null : MediaCategory.fromCode(value);
            this.hash = parcel.readString();
        }

    }


    /**
     * Cloud-side state of the item. A serverFileId of -1 or a null serverFileName means there is
     * no server file.
     */
    public static class ServerData implements Parcelable {

        /**
         * toFileData copies this into fileStatus, and getVersion returns it.
         */
        public int version = 1;
        /**
         * The default 0 is read as 1 by getRevision and toFileData. createTransferTask switches on
         * the raw value, so 0 takes its default branch.
         */
        public int revision;
        public long serverFileId = -1;
        public long serverParentId = -1;
        public String serverFileName = null;
        public long serverFileSize = 0;
        public String thumbnailUri = null;
        public String downloadUri = null;
        /**
         * Boolean fields use null for unknown. A parcel round trip turns null into false, and
         * equals treats null and false as different.
         */
        public Boolean clubShared = null;
        public Boolean favorite = null;
        public long serverCreatedTime = -1;
        public long serverUpdatedTime;
        public boolean starred = false;
        public boolean hidden = false;
        /**
         * toFileData and getRotation report this default when no other value has been set.
         */
        public int rotation = 2;

        public String serverKey;
        public String serverModel = null;
        public long serverPlaytime = -1;
        public long serverShootingTime = 0;
        public long serverModifiedTime = 0;
        public boolean isLivePhoto = false;
        public long serverMotionPhotoStart = 0;
        public long serverMotionPhotoLength = 0;
        /**
         * extras is neither parceled nor compared by equals.
         */
        public HashMap<String , Object>extras = null;
        /** Sort date of the file list this item was grouped under (FileData.sortedYmdt). */
        public long accessedYmdt;

        /**
         * The file id, name, size, shooting time and motion or live-photo fields are always
         * overwritten. The six nullable fields are copied only when updateAll is set or the source
         * value is non-null. With updateAll false and a null source value, the existing value is
         * kept.
         */
        public void applyServerInfo(SyncRecord syncRecord , boolean updateAll){

            serverFileId = syncRecord.retryTime;
            serverFileName = syncRecord.remotePath;
            serverFileSize = syncRecord.modifiedTime;

            if (updateAll || syncRecord.serverId != null){
                thumbnailUri = syncRecord.serverId;
            }
            if (updateAll || syncRecord.checksum != null){
                downloadUri = syncRecord.checksum;
            }
            if (updateAll || syncRecord.shared != null){
                favorite = syncRecord.shared;
            }
            if (updateAll || syncRecord.deleted != null){
                clubShared = syncRecord.deleted;
            }
            if (updateAll || syncRecord.mimeType != null){
                this.serverModel = syncRecord.mimeType;
            }
            if (updateAll || syncRecord.parentId != null){
                // When updateAll is set and parentId is null, playtime falls back to -1, the
                // default for unknown.
                serverPlaytime = syncRecord.parentId == null ? -1 :syncRecord.parentId;;
            }
            this.serverShootingTime = syncRecord.sentBytes;
            // Clearing the server modified time makes getModifiedTime fall back to the local
            // modified time until this field is set again.
            this.serverModifiedTime = 0;
            this.serverUpdatedTime = 0;

            this.isLivePhoto = syncRecord.pending;
            this.serverMotionPhotoStart = syncRecord.startTime;
            this.serverMotionPhotoLength = syncRecord.endTime;
        }

        /**
         * Every field except extras and accessedYmdt takes part, and the Boolean fields
         * distinguish null from false.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (other == null || ServerData.class != other.getClass()) return false;

            ServerData that = (ServerData) other;

            if (version != that.version) return false;
            if (revision != that.revision) return false;
            if (serverFileId != that.serverFileId) return false;
            if (serverParentId != that.serverParentId) return false;
            if (serverCreatedTime != that.serverCreatedTime) return false;
            if (starred != that.starred) return false;
            if (hidden != that.hidden) return false;
            if (rotation != that.rotation) return false;
            if (serverFileName != null ? !serverFileName.equals(that.serverFileName) : that.serverFileName != null)
                return false;
            if (serverFileSize != that.serverFileSize) return false;
            if (thumbnailUri != null ? !thumbnailUri.equals(that.thumbnailUri) : that.thumbnailUri != null)
                return false;
            if (downloadUri != null ? !downloadUri.equals(that.downloadUri) : that.downloadUri != null)
                return false;
            if (clubShared != null ? !clubShared.equals(that.clubShared) : that.clubShared != null)
                return false;

            if (favorite != null ? !favorite.equals(that.favorite) : that.favorite != null)
                return false;

            if (serverKey != null ? !serverKey.equals(that.serverKey) : that.serverKey != null)
                return false;
            if (serverModel != null ? !serverModel.equals(that.serverModel) : that.serverModel != null)
                return false;
            if (serverPlaytime != that.serverPlaytime) return false;
            if (serverShootingTime != that.serverShootingTime) return false;
            if (serverModifiedTime != that.serverModifiedTime) return false;
            if (serverUpdatedTime != that.serverUpdatedTime) return false;
            if (isLivePhoto != that.isLivePhoto) return false;
            if (serverMotionPhotoStart != that.serverMotionPhotoStart) return false;
            return serverMotionPhotoLength == that.serverMotionPhotoLength;

        }

        public ServerData() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            // The order must match ServerData(Parcel), with serverFileSize written last. extras
            // and accessedYmdt are not written, so a parceled copy has null extras and an
            // accessedYmdt of 0.
            dest.writeInt(version);
            dest.writeInt(revision);
            dest.writeLong(serverFileId);
            dest.writeLong(serverParentId);
            dest.writeString(serverFileName);
            dest.writeString(thumbnailUri);
            dest.writeString(downloadUri);
            // A null Boolean is written as 0 and reads back as false.
            dest.writeByte((byte) (this.clubShared != null && clubShared ? 0x1 : 0x0));
            dest.writeByte((byte) (this.favorite != null && favorite ? 0x1 : 0x0));
            dest.writeLong(serverCreatedTime);
            dest.writeByte((byte) (starred ? 0x1 : 0x0));
            dest.writeByte((byte) (hidden ? 0x1 : 0x0));
            dest.writeInt(rotation);
            dest.writeString(serverKey);
            dest.writeString(serverModel);
            dest.writeLong(serverPlaytime);
            dest.writeLong(serverShootingTime);
            dest.writeLong(serverModifiedTime);
            dest.writeLong(serverUpdatedTime);
            dest.writeByte((byte) (isLivePhoto ? 0x1 : 0x0));
            dest.writeLong(serverMotionPhotoStart);
            dest.writeLong(serverMotionPhotoLength);
            dest.writeLong(serverFileSize);

        }

        public static final Parcelable.Creator<ServerData> CREATOR =
                new Parcelable.Creator<ServerData>() {

                    @Override
                    public ServerData createFromParcel(Parcel source) {
                        return new ServerData(source);
                    }

                    @Override
                    public ServerData[] newArray(int size) {
                        return new ServerData[size];
                    }
                };

        public ServerData(Parcel parcel) {

            this.version = parcel.readInt();
            this.revision = parcel.readInt();
            this.serverFileId = parcel.readLong();
            this.serverParentId = parcel.readLong();
            this.serverFileName = parcel.readString();
            this.thumbnailUri = parcel.readString();
            this.downloadUri = parcel.readString();
            // Reading a nullable Boolean always yields a non-null value here.
            this.clubShared =  parcel.readByte() != 0;
            this.favorite =  parcel.readByte() != 0;
            this.serverCreatedTime = parcel.readLong();
            this.starred =  parcel.readByte() != 0;
            this.hidden = parcel.readByte() != 0;
            this.rotation = parcel.readInt();
            this.serverKey = parcel.readString();
            this.serverModel = parcel.readString();
            this.serverPlaytime = parcel.readLong();
            this.serverShootingTime = parcel.readLong();
            this.serverModifiedTime = parcel.readLong();
            this.serverUpdatedTime = parcel.readLong();
            this.isLivePhoto = parcel.readByte() != 0;
            this.serverMotionPhotoStart = parcel.readLong();
            this.serverMotionPhotoLength = parcel.readLong();
            this.serverFileSize = parcel.readLong();
        }

    }

    /**
     * Device-side state of the item. A path exists only when both parentDirectory and fileName are
     * non-null.
     */
    public static class LocalData implements Parcelable{
        public long mediaStoreId = -1;
        public String parentDirectory = null;
        public String fileName = null;
        public long fileSize = 0;

        public String model = null;
        public long playtime = -1;
        public long localShootingTime = 0;
        public long localModifiedTime = 0;
        public long motionPhotoStart = 0;
        public long motionPhotoLength = 0;
        /**
         * Lazily built cache behind getFile. It is not parceled or compared, so a parceled copy
         * rebuilds it on first use.
         */
        public File file = null;

        public void applyMediaStoreInfo(SyncedMediaItem.LocalMediaData localMediaData) {
            mediaStoreId = localMediaData.mediaStoreId;
            fileName = localMediaData.fileName;
            fileSize = localMediaData.fileSize;
            parentDirectory = localMediaData.parentDirectory;
            // Clearing the cache makes the next getFile build a File from the new directory and
            // name.
            file = null;
            model = localMediaData.model;
            playtime = localMediaData.playtime;
            localShootingTime = localMediaData.shootingYmdt;
            localModifiedTime = localMediaData.modifiedYmdt;
            motionPhotoStart = localMediaData.motionPhotoStart;
            motionPhotoLength = localMediaData.motionPhotoLength;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order must match LocalData(Parcel), with fileSize last; the cached File is not
            // written.
            dest.writeLong(mediaStoreId);
            dest.writeString(fileName);
            dest.writeString(parentDirectory);
            dest.writeString(model);
            dest.writeLong(playtime);
            dest.writeLong(localShootingTime);
            dest.writeLong(localModifiedTime);
            dest.writeLong(motionPhotoStart);
            dest.writeLong(motionPhotoLength);
            dest.writeLong(fileSize);
        }

        public static final Parcelable.Creator<GalleryMediaData.LocalData> CREATOR =
                new Parcelable.Creator<GalleryMediaData.LocalData>() {

                    @Override
                    public GalleryMediaData.LocalData createFromParcel(Parcel source) {
                        return new GalleryMediaData.LocalData(source);
                    }

                    @Override
                    public GalleryMediaData.LocalData[] newArray(int size) {
                        return new GalleryMediaData.LocalData[size];
                    }
                };

        public LocalData() {
        }

        public LocalData(Parcel parcel) {
            this.mediaStoreId = parcel.readLong();
            this.fileName = parcel.readString();
            this.parentDirectory = parcel.readString();
            this.model = parcel.readString();
            this.playtime = parcel.readLong();
            this.localShootingTime = parcel.readLong();
            this.localModifiedTime = parcel.readLong();
            this.motionPhotoStart = parcel.readLong();
            this.motionPhotoLength = parcel.readLong();
            this.fileSize = parcel.readLong();
        }

        /**
         * Every field except the cached File takes part.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (other == null || LocalData.class != other.getClass()) return false;

            LocalData localData = (LocalData) other;

            if (mediaStoreId != localData.mediaStoreId) return false;
            if (parentDirectory != null ? !parentDirectory.equals(localData.parentDirectory) : localData.parentDirectory != null)
                return false;
            if (fileName != null ? !fileName.equals(localData.fileName) : localData.fileName != null)
                return false;
            if (fileSize != localData.fileSize) return false;
            if (model != null ? !model.equals(localData.model) : localData.model != null)
                return false;
            if (playtime != localData.playtime) return false;
            if (localShootingTime != localData.localShootingTime) return false;
            if (localModifiedTime != localData.localModifiedTime) return false;
            if (motionPhotoStart != localData.motionPhotoStart) return false;
            return motionPhotoLength == localData.motionPhotoLength;
        }
    }

    /**
     * All three parts are created so the getters can dereference them. uniqueId -1 marks an item
     * with no database row yet.
     */
    public GalleryMediaData() {
        commonData = new CommonDatabaseData();
        serverData = new ServerData();
        localData = new LocalData();
        commonData.uniqueId = -1;
    }

    /**
     * Reads the cursor's current row, which the caller must position. A null cursor yields null,
     * and a closed cursor yields an empty default item instead. Every named column must exist
     * except ROW_COUNT, which is optional.
     */
    public static GalleryMediaData fromCursor(Cursor cursor,int flagsIndex) {

        if (cursor == null) {
            return null;
        }

        GalleryMediaData data = new GalleryMediaData();

        if (cursor.isClosed()) {
            return data;
        }


        // A null id maps to -1, which makes hasServerFile false for rows without a server copy.
        if (cursor.isNull(cursor.getColumnIndex("server_file_id"))) {
            data.serverData.serverFileId = -1;
        } else {
            data.serverData.serverFileId = cursor.getLong(cursor.getColumnIndex("server_file_id"));
        }
        data.setServerFileName(cursor.getString(cursor.getColumnIndex("server_file_name")));
        // The row carries no parent id, so it stays at -1.
        data.setServerParentId(-1);
        data.setThumbnailUri(cursor.getString(cursor.getColumnIndex("thumbnail_uri")));
        data.setDownloadUri(cursor.getString(cursor.getColumnIndex("download_uri")));
        // Only the value 1 reads as true, so favorite and clubShared are never null after loading.
        data.serverData.favorite = cursor.getInt(cursor.getColumnIndex("favorite_yn")) == 1;
        data.serverData.clubShared = cursor.getInt(cursor.getColumnIndex("is_club_shared")) == 1;

        data.localData.fileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
        data.serverData.serverFileSize = cursor.getLong(cursor.getColumnIndex("server_file_size"));

        data.localData.model = cursor.getString(cursor.getColumnIndex("model"));
        data.serverData.serverModel = cursor.getString(cursor.getColumnIndex("s_model"));

        data.serverData.serverShootingTime = cursor.getLong(cursor.getColumnIndex("server_shooting_ymdt"));
        data.localData.localShootingTime = cursor.getLong(cursor.getColumnIndex("local_shooting_ymdt"));
        data.localData.localModifiedTime = cursor.getLong(cursor.getColumnIndex("modified_ymdt"));
        data.setServerModifiedTime(cursor.getLong(cursor.getColumnIndex("server_modified_ymdt")));

        // The category comes from its stored code, so getCategory infers it from the name only if
        // fromCode returns null.
        data.commonData.fileType = MediaCategory.fromCode(cursor.getInt(cursor.getColumnIndex("file_type")));

        data.localData.playtime = cursor.getLong(cursor.getColumnIndex("playtime"));
        data.serverData.serverPlaytime = cursor.getLong(cursor.getColumnIndex("s_playtime"));

        data.commonData.dupleMediaId = cursor.getString(cursor.getColumnIndex("duple_media_id"));
        // Grouped queries (one row per duplicate group) add the group's size as ROW_COUNT.
        int rowCountIndex = cursor.getColumnIndex("ROW_COUNT");
        if (rowCountIndex >= 0) {
            data.copyCount = cursor.getInt(rowCountIndex);
        }
        data.commonData.uniqueId = cursor.getInt(cursor.getColumnIndex("unique_id"));

        // A null MediaStore id maps to -1.
        if (cursor.isNull(cursor.getColumnIndex("local_file_mediastore_id"))) {
            data.setMediaStoreId(-1);
        } else {
            data.setMediaStoreId(cursor.getLong(cursor.getColumnIndex("local_file_mediastore_id")));
        }
        data.localData.fileName = cursor.getString(cursor.getColumnIndex("local_file_name"));
        // Clearing the cached File keeps getFile from returning a path built from earlier values.
        data.localData.file = null;

        data.localData.parentDirectory = cursor.getString(cursor.getColumnIndex("parent_directory"));
        data.localData.file = null;

        // The flags column is located by the caller; a flagsIndex of -1 leaves mediaFlags at 0.
        if (flagsIndex > -1) {
            data.setFlags(cursor.getInt(flagsIndex));
        }
        data.commonData.hash = cursor.getString(cursor.getColumnIndex("hash"));

        data.localData.motionPhotoStart  = cursor.getLong(cursor.getColumnIndex("local_motion_photo_start"));
        data.localData.motionPhotoLength = cursor.getLong(cursor.getColumnIndex("local_motion_photo_length"));
        data.serverData.serverMotionPhotoStart = cursor.getLong(cursor.getColumnIndex("server_motion_photo_start"));
        data.serverData.serverMotionPhotoLength = cursor.getLong(cursor.getColumnIndex("server_motion_photo_length"));
        data.serverData.isLivePhoto = cursor.getInt(cursor.getColumnIndex("server_is_live_photo")) == 1;

        return data;
    }

    /**
     * Reads in writeToParcel order. The three parts come back through their own creators, and the
     * class loaders let nested Parcelables resolve.
     */
    public GalleryMediaData(Parcel parcel) {
        commonData = parcel.readParcelable(CommonDatabaseData.class.getClassLoader());
        serverData = parcel.readParcelable(ServerData.class.getClassLoader());
        localData = parcel.readParcelable(LocalData.class.getClassLoader());
        mediaFlags = parcel.readInt();
        // The stored ordinal indexes ListType.values(), so it relies on the same enum order as the
        // writer.
        mediaType = ListType.values()[parcel.readInt()];
        copyCount = parcel.readInt();
    }

}
