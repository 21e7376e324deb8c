/*
 * Represents one media item stored in a club. It is filled from a database cursor row or a Parcel
 * and is turned into a FileData for code that works on files. Downloads and decryption go through
 * the ClubServiceImpl that the application object provides, and the password saved in memo is
 * passed along with each download. getType works out fileType from fileName the first time it is
 * needed and keeps it. The created and modified MediaTime objects are cached until the long they
 * wrap changes. equals and hashCode use the same nineteen fields.
 */
package com.skt.prod.cloud.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import com.skt.prod.cloud.application.CloudApplication;

import app.api.request.OperationResult;
import app.club.api.ClubService;
import app.club.api.ClubServiceImpl;
import app.content.model.MediaCategory;
import app.di.activities.AppComponent;
import app.evtano.ExecutableItem;
import app.image.source.ThumbnailSource;
import app.imageviewer.ListType;
import app.util.Utilities;

import org.apache.commons.lang3.NotImplementedException;

import java.io.File;

/**
 * Media item for club cloud content. getId and getUniqueId return clubContentId, getFileId
 * returns clubId, and getCloudFileId returns fileId. Local-only accessors return fixed values: no
 * path, no file, local id 0.
 */
public class ClubMediaData implements MediaData, ExecutableItem {
    /**
     * A new instance holds -1 here until a cursor, a Parcel or a caller sets it.
     */
    public long fileId;
    public String fileName;
    public String thumbnailUri;
    public String objectUri;
    public boolean encrypted;
    public long playtime;
    public long shootingTime;
    public long modifiedTime;
    public long createdTime;
    /**
     * Read from the server_is_live_photo column and copied into FileData.isLivePhoto.
     */
    public boolean cloudOnly;

    /**
     * A start above 0 makes isMotionPhoto true; both values are copied into FileData.
     */
    public long motionPhotoStart;
    public long motionPhotoLength;

    public long fileSize;
    public long clubId;
    public long clubUserId;
    public long clubContentId;
    public String clubUserImageUri;
    /**
     * Null means not yet worked out; getType fills it from fileName and keeps the result.
     */
    public MediaCategory fileType;

    /**
     * Holds the password stored by savePassword. It is sent with downloads, copied into
     * FileData.password and counted in equals and hashCode.
     */
    public String memo;

    /**
     * Cached wrappers for createdTime and modifiedTime. They are rebuilt when the wrapped value no
     * longer matches its field, and they are not part of equals or the Parcel.
     */
    public MediaTime createdMediaTime;
    public MediaTime modifiedMediaTime;

    /**
     * Starts with fileId and playtime at -1, the other numbers at 0, and every object field null.
     */
    public ClubMediaData() {
        fileSize = 0;
        fileId = -1;
        shootingTime = 0;
        modifiedTime = 0;
        createdTime = 0;
        cloudOnly = false;
        motionPhotoStart = 0L;
        motionPhotoLength = 0L;
        encrypted = false;
        playtime = -1;
        fileType = null;
        fileName = null;
        thumbnailUri = null;
        objectUri = null;
        createdMediaTime = null;
        modifiedMediaTime = null;
    }
    /**
     * Gets the club service from the application's preferences object as an AppComponent and casts
     * it to ClubServiceImpl; either cast throws ClassCastException if the object is of another
     * type. It passes this item's clubId, clubContentId and memo together with the fixed arguments
     * shown.
     */
    public OperationResult fetch(final String filePath, final String fileName) {
        ClubService service = ((AppComponent)CloudApplication.getInstance().getPreferences()).getSystemBridge();
        return ((ClubServiceImpl)service).downloadFile(filePath, fileName, 2L, clubId, 0L, clubContentId, memo, null);
    }
    @Override
    public long getId() {
        return clubContentId;
    }
    @Override
    public long getUniqueId() {
        return clubContentId;
    }

    @Override
    public long getItemId() {
        return clubContentId;
    }

    @Override
    public long getClubId() {
        return clubId;
    }
    @Override
    public boolean isCloudFile() {
        return true;
    }
    @Override
    public String getThumbnailUri() {
        return thumbnailUri;
    }
    public long getCloudFileId() {
        return fileId;
    }
    @Override
    public String getFileName() {
        return fileName;
    }
    public void setHidden(Boolean value) {
        throw new NotImplementedException("not implemented.");
    }
    @Override
    public void setFavorite(Boolean value) {
        throw new NotImplementedException("not implemented.");
    }
    @Override
    public long getPlaytime() {
        return this.playtime;
    }
    public String getPath() {
        return null;
    }
    /**
     * A null name is never a GIF. Otherwise the name from Utilities.stripCbeExtension is
     * lowercased, so "Cat.GIF" matches as well as "cat.gif".
     */
    @Override
    public boolean isGif() {
        if (this.fileName == null) {
            return false;
        }
        return Utilities.stripCbeExtension(this.fileName).toLowerCase().endsWith(".gif");
    }
    @Override
    public int getRotation() {
        return 0;
    }
    public int getFileStatus() {
        return 1;
    }
    public long getLocalCreatedTime() {
        return 0;
    }
    public long getExpireTime() {
        return -1;
    }
    public int getSubType() {
        return 1;
    }
    public long getLocalModifiedTime() {
        return 0;
    }
    @Override
    public boolean isLocal() {
        return false;
    }
    public boolean isDeleted() {
        return false;
    }
    @Override
    public File getFile() {
        return null;
    }
    public MediaCategory getOriginalType() {
        return null;
    }
    @Override
    public MediaData getMediaData() {
        return this;
    }
    /**
     * The first call works out fileType from fileName and keeps it. Later changes to fileName do
     * not update it unless fileType is set back to null.
     */
    @Override
    public MediaCategory getType() {
        if (this.fileType == null) {
            this.fileType = MediaCategory.fromExtension(fileName);
        }

        return this.fileType;
    }
    public long getFileId() {
        return this.clubId;
    }
    public long getClubUserId() {
        return this.clubUserId;
    }
    @Override
    public FileData getFileData() {
        return toFileData();
    }
    /**
     * Builds a new FileData on each call, with getFile always null. fileStatus, subType, category
     * and clubSharedYn get the fixed values shown. memo becomes the password, clubUserImageUri
     * becomes extraText and cloudOnly becomes isLivePhoto. Calling getType here may also fill this
     * item's fileType.
     */
    @Override
    public FileData toFileData() {
        FileData fileData = new FileData() {
            @Override
            public File getFile() {
                return null;
            }
        };

        fileData.fileStatus = 1;
        fileData.fileId = this.fileId;
        fileData.fileSize = this.fileSize;
        fileData.downloadUri = this.objectUri;
        fileData.thumbnailUri = this.thumbnailUri;
        fileData.subType = 1;
        fileData.createdYmdt = this.createdTime;
        fileData.modifiedYmdt = this.modifiedTime;
        fileData.fileName = this.fileName;
        fileData.password = this.memo;
        fileData.encryptedYn = this.encrypted;
        fileData.fileType = getType();
        fileData.clubUserId = this.clubUserId;
        fileData.clubContentId = this.clubContentId;
        fileData.clubId = this.clubId;
        fileData.clubSharedYn = true;
        fileData.extraText = this.clubUserImageUri;
        fileData.category = 9;
        fileData.isLivePhoto = this.cloudOnly;
        fileData.motionPhotoStartOffset = this.motionPhotoStart;
        fileData.motionPhotoLength = this.motionPhotoLength;

        return fileData;
    }
    @Override
    public boolean isEncrypted() {
        return this.encrypted;
    }
    @Override
    public boolean isCloudOnly() {
        return this.cloudOnly;
    }
    /**
     * Only the start decides: a start of 0 with a length of 500 still counts as not a motion
     * photo.
     */
    @Override
    public boolean isMotionPhoto() {
        return this.motionPhotoStart > 0;
    }
    public long getMotionPhotoLength() {
        return this.motionPhotoLength;
    }
    /**
     * Builds the member's avatar source from the club, the club user and that user's image URI.
     */
    public ThumbnailSource getClubUserThumbnail() {
        return ClubUserMediaData.create(clubId, clubUserId, clubUserImageUri);
    }
    public boolean isDownloadable() {
        return true;
    }
    public boolean isShareable() {
        return true;
    }
    @Override
    public ListType getListType() {
        return ListType.CLUB_CONTENT;
    }
    public String getDisplayName() {
        return fileName;
    }
    public String getExtraInfo() {
        return null;
    }
    public String getSubTitle() {
        return null;
    }
    public String getOwnerName() {
        return null;
    }
    @Override
    public boolean isHidden() {
        return false;
    }
    public boolean isShared() {
        return false;
    }
    /**
     * Uses the same service lookup as fetch and sends the club id, content id and password to
     * joinPrivateClub. The password is not kept here; savePassword does that separately.
     */
    @Override
    public OperationResult requestDecrypt(final String password) {
        ClubService service = ((AppComponent)CloudApplication.getInstance().getPreferences()).getSystemBridge();
        long clubId = this.clubId;
        long clubContentId = this.clubContentId;
        return ((ClubServiceImpl)service).joinPrivateClub(clubId, clubContentId, password);
    }
    /**
     * Once stored, the password goes into later fetch calls and FileData copies, and it changes
     * equals and hashCode.
     */
    @Override
    public void savePassword(final String password) {
        memo = password;
    }
    @Override
    public MediaData.SourceType getSourceType() {
        return MediaData.SourceType.CLOUD;
    }
    @Override
    public MediaCategory getCategory() {
        return getType();
    }
    @Override
    public long getFileSize() {
        return this.fileSize;
    }
    /**
     * Unlike the created and modified accessors, this builds a new MediaTime on every call.
     */
    @Override
    public MediaTime getShootingTime() {
        return new MediaTime(shootingTime);
    }
    @Override
    public MediaTime getModifiedTime() {
        return getModifiedMediaTime();
    }
    /**
     * Reuses the cached object while its time still equals createdTime. With createdTime 1000 the
     * first call caches a MediaTime of 1000; after createdTime becomes 2000, the next call
     * replaces it.
     */
    public MediaTime getCreatedMediaTime() {
        if (createdMediaTime == null || createdMediaTime.time != createdTime) {
            createdMediaTime = new MediaTime(createdTime);
        }

        return createdMediaTime;
    }
    /**
     * Same caching rule as getCreatedMediaTime, applied to modifiedTime.
     */
    public MediaTime getModifiedMediaTime() {
        if (modifiedMediaTime == null || modifiedMediaTime.time != modifiedTime) {
            modifiedMediaTime = new MediaTime(modifiedTime);
        }

        return modifiedMediaTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so an instance of a subclass never equals a ClubMediaData.
        if (o == null || ClubMediaData.class != o.getClass()) return false;

        ClubMediaData mediaData = (ClubMediaData) o;

        if (clubContentId != mediaData.clubContentId) return false;
        if (clubUserId != mediaData.clubUserId) return false;
        if (clubId != mediaData.clubId) return false;
        if (fileSize != mediaData.fileSize) return false;
        if (fileId != mediaData.fileId) return false;
        if (shootingTime != mediaData.shootingTime) return false;
        if (modifiedTime != mediaData.modifiedTime) return false;
        if (createdTime != mediaData.createdTime) return false;
        if (cloudOnly != mediaData.cloudOnly) return false;
        if (motionPhotoStart != mediaData.motionPhotoStart) return false;
        if (motionPhotoLength != mediaData.motionPhotoLength) return false;
        if (encrypted != mediaData.encrypted) return false;
        if (playtime != mediaData.playtime) return false;
        if (clubUserImageUri != null ? !clubUserImageUri.equals(mediaData.clubUserImageUri) : mediaData.clubUserImageUri != null)
            return false;
        // fileType is compared by reference. An item whose type was never worked out (null)
        // differs from one where getType has already filled it.
        if (fileType != mediaData.fileType) return false;
        if (fileName != null ? !fileName.equals(mediaData.fileName) : mediaData.fileName != null)
            return false;
        if (thumbnailUri != null ? !thumbnailUri.equals(mediaData.thumbnailUri) : mediaData.thumbnailUri != null)
            return false;
        if (objectUri != null ? !objectUri.equals(mediaData.objectUri) : mediaData.objectUri != null)
            return false;
        return memo != null ? memo.equals(mediaData.memo) : mediaData.memo == null;

    }

    @Override
    public int hashCode() {
        // Folds each long into an int by XOR of its high and low 32 bits and combines the fields
        // with the factor 31, over the same fields equals checks.
        int result = (int) (clubContentId ^ (clubContentId >>> 32));
        result = 31 * result + (int) (clubUserId ^ (clubUserId >>> 32));
        result = 31 * result + (int) (clubId ^ (clubId >>> 32));
        result = 31 * result + (int) (fileSize ^ (fileSize >>> 32));
        result = 31 * result + (int) (fileId ^ (fileId >>> 32));
        result = 31 * result + (int) (shootingTime ^ (shootingTime >>> 32));
        result = 31 * result + (int) (modifiedTime ^ (modifiedTime >>> 32));
        result = 31 * result + (int) (createdTime ^ (createdTime >>> 32));
        result = 31 * result + (cloudOnly ? 1 : 0);
        result = 31 * result + (int) (motionPhotoStart ^ (motionPhotoStart >>> 32));
        result = 31 * result + (int) (motionPhotoLength ^ (motionPhotoLength >>> 32));
        result = 31 * result + (encrypted ? 1 : 0);
        result = 31 * result + (int) (playtime ^ (playtime >>> 32));
        result = 31 * result + (clubUserImageUri != null ? clubUserImageUri.hashCode() : 0);
        result = 31 * result + (fileType != null ? fileType.hashCode() : 0);
        result = 31 * result + (fileName != null ? fileName.hashCode() : 0);
        result = 31 * result + (thumbnailUri != null ? thumbnailUri.hashCode() : 0);
        result = 31 * result + (objectUri != null ? objectUri.hashCode() : 0);
        result = 31 * result + (memo != null ? memo.hashCode() : 0);
        return result;
    }

    /**
     * Returns the server object URI, because a club item has no file on the device.
     */
    @Override
    public String getLocalPath() {
        return objectUri;
    }
    public long getBucketId() {
        return 0;
    }
    @Override
    public long getLocalId() {
        return 0;
    }
    public ThumbnailSource.ThumbnailPolicy getThumbnailPolicy() {
        return ThumbnailSource.ThumbnailPolicy.DEFAULT;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor exactly. fileType is read through getType,
        // so a null field is first derived from fileName.
        dest.writeLong(this.fileId);
        dest.writeString(this.fileName);
        dest.writeString(this.thumbnailUri);
        dest.writeString(this.objectUri);
        dest.writeByte(this.encrypted ? (byte) 1 : (byte) 0);
        dest.writeLong(this.playtime);
        dest.writeLong(this.shootingTime);
        dest.writeLong(this.modifiedTime);
        dest.writeLong(this.createdTime);
        dest.writeByte(this.cloudOnly ? (byte) 1 : (byte) 0);
        dest.writeLong(this.motionPhotoStart);
        dest.writeLong(this.motionPhotoLength);
        dest.writeLong(this.fileSize);
        dest.writeLong(this.clubId);
        dest.writeLong(this.clubUserId);
        dest.writeLong(this.clubContentId);
        dest.writeString(this.clubUserImageUri);
        dest.writeInt(getType().code);
        dest.writeString(this.memo);
    }

    /**
     * Reads the nineteen values in writeToParcel's order and rebuilds fileType from its stored
     * code. The cached MediaTime fields stay null until first asked for.
     */
    public ClubMediaData(Parcel in) {
        this.fileId = in.readLong();
        this.fileName = in.readString();
        this.thumbnailUri = in.readString();
        this.objectUri = in.readString();
        this.encrypted = in.readByte() != 0;
        this.playtime = in.readLong();
        this.shootingTime = in.readLong();
        this.modifiedTime = in.readLong();
        this.createdTime = in.readLong();
        this.cloudOnly = in.readByte() != 0;
        this.motionPhotoStart = in.readLong();
        this.motionPhotoLength = in.readLong();
        this.fileSize = in.readLong();
        this.clubId = in.readLong();
        this.clubUserId = in.readLong();
        this.clubContentId = in.readLong();
        this.clubUserImageUri = in.readString();
        this.fileType = MediaCategory.fromCode(in.readInt());
        this.memo = in.readString();
    }

    public static final Creator<ClubMediaData> CREATOR = new Creator<ClubMediaData>() {
        @Override
        public ClubMediaData createFromParcel(Parcel source) {
            return new ClubMediaData(source);
        }

        @Override
        public ClubMediaData[] newArray(int size) {
            return new ClubMediaData[size];
        }
    };

    /**
     * Returns null for a null cursor and otherwise reads the current row by column name.
     * clubUserImageUri stays null unless that column is present in the cursor.
     */
    public static ClubMediaData fromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        int index;
        ClubMediaData mediaData = new ClubMediaData();
        // getColumnIndex returns -1 for a missing column, and only club_user_image_uri is checked
        // for that, so the query must supply every other column.
        mediaData.clubContentId = cursor.getLong(cursor.getColumnIndex("club_content_id"));
        mediaData.clubId = cursor.getLong(cursor.getColumnIndex("club_id"));
        mediaData.clubUserId = cursor.getLong(cursor.getColumnIndex("club_user_id"));
        mediaData.fileName = cursor.getString(cursor.getColumnIndex("file_name"));
        mediaData.fileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
        mediaData.fileId = cursor.getLong(cursor.getColumnIndex("file_id"));
        // fileType comes from the stored code, so getType will not work it out again from the
        // name.
        mediaData.fileType = MediaCategory.fromCode(cursor.getInt(cursor.getColumnIndex("file_type")));
        mediaData.objectUri = cursor.getString(cursor.getColumnIndex("object_uri"));
        mediaData.thumbnailUri = cursor.getString(cursor.getColumnIndex("thumbnail_uri"));
        mediaData.createdTime = cursor.getLong(cursor.getColumnIndex("created_ymdt"));
        mediaData.modifiedTime = cursor.getLong(cursor.getColumnIndex("modified_ymdt"));
        mediaData.shootingTime = cursor.getLong(cursor.getColumnIndex("shooting_ymdt"));
        mediaData.setPlaytime(cursor.getLong(cursor.getColumnIndex("playtime")));
        // Only a stored value of exactly 1 counts as encrypted.
        mediaData.encrypted = cursor.getInt(cursor.getColumnIndex("encrypted")) == 1;

        index = cursor.getColumnIndex("club_user_image_uri");
        if (index >= 0) {
            mediaData.setClubUserImageUri(cursor.getString(index));
        }
        mediaData.motionPhotoStart = cursor.getLong(cursor.getColumnIndex("server_motion_photo_start"));
        mediaData.motionPhotoLength = cursor.getLong(cursor.getColumnIndex("server_motion_photo_length"));
        // Likewise, only 1 in server_is_live_photo sets cloudOnly.
        mediaData.setCloudOnly(cursor.getInt(cursor.getColumnIndex("server_is_live_photo")) == 1);

        return mediaData;
    }

    /**
     * Does nothing when the map or the column name is null. A null value writes SQL NULL only when
     * putNull is true; otherwise the column is left out, so an update built from the map keeps
     * that column's current value.
     */
    public static void putValue(ContentValues contentValues, String column, String value, boolean putNull) {
        if (contentValues == null || column == null) {
            return;
        }

        if (value != null) {
            contentValues.put(column, value);
        } else if (putNull) {
            contentValues.putNull(column);
        }
    }

    public void setPlaytime(long playtime) {
        this.playtime = playtime;
    }

    public void setClubUserImageUri(String clubUserImageUri) {
        this.clubUserImageUri = clubUserImageUri;
    }

    public void setCloudOnly(boolean cloudOnly) {
        this.cloudOnly = cloudOnly;
    }
}
