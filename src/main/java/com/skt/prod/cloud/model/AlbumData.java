/*
 * Holds one media folder shown as an album: its title, its folder path, a sample item used as
 * cover, an item count and a sort order. fromDto builds an album from a MediaDirectory, and equals
 * treats two albums as the same when title, folder and, where both exist, the cover's local id
 * match. The Parcel constructor and writeToParcel carry the same five fields in the same order.
 */
package com.skt.prod.cloud.model;

import android.os.Parcel;

import app.content.model.MediaDirectory;
import app.util.Utilities;
import app.util2.ValidatorUtil;

/**
 * 앨범(폴더)의 정보를 가지고 있는 데이터 객체
 */
public class AlbumData extends BaseFileData {
    public String title;
    public String folder;              // 경로(/Path/To/)
    public MediaData coverMedia;
    public int mediaCount;
    public int sortOrder;

    /**
     * Reads fields in the order writeToParcel writes them; the cover is rebuilt with MediaData's
     * class loader.
     */
    public AlbumData(Parcel in) {
        title = in.readString();
        folder = in.readString();
        coverMedia = in.readParcelable(MediaData.class.getClassLoader());
        mediaCount = in.readInt();
        sortOrder = in.readInt();
    }

    public AlbumData(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Returns null for a null directory. Title and folder both come from folderPath, and sortOrder
     * is 0. mediaCount and the cover are set only when childCount is above 0, so an empty
     * directory keeps a count of 0 and no cover even if it has a sample.
     */
    public static AlbumData fromDto(MediaDirectory directory) {
        AlbumData album = null;
        if (directory != null) {
            album = new AlbumData(0);
            album.setTitle(Utilities.getFileName(directory.folderPath));
            album.setFolder(directory.folderPath);
            if (directory.childCount > 0) {
                album.mediaCount = directory.childCount;

                if (directory.sample != null) {
                    album.setCoverMedia(directory.sample);
                }
            }
        }
        return album;
    }

    @Override
    public boolean equals(Object o) {
        // For a non-AlbumData argument the result of super.equals is returned unchanged; for an
        // AlbumData it is replaced by the field checks below.
        boolean isEqual = super.equals(o);
        if (o instanceof AlbumData) {
            AlbumData other = (AlbumData)o;
            isEqual = ValidatorUtil.equalsNullSafe(this.title, other.title);
            if (isEqual) {
                isEqual = ValidatorUtil.equalsNullSafe(this.folder, other.folder);
            }

            // Compare cover media
            if (isEqual) {
                // Covers are compared only when both albums have one, so an album with no cover
                // can equal one that has a cover.
                if (this.coverMedia != null && other.coverMedia != null) {
                    isEqual = this.coverMedia.getLocalId() == other.coverMedia.getLocalId();
                }
            }
        }
        return isEqual;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public String getFullPath() {
        // Joins folder and title with no separator, so the folder must already end with a slash:
        // folder "/Path/To/" and title "Trip" give "/Path/To/Trip". A null part appears as the
        // text "null".
        return this.folder + this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCoverMedia(MediaData coverMedia) {
        this.coverMedia = coverMedia;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(folder);
        // writeParcelable also records the class of the cover, and a null cover is written so that
        // reading it back gives null.
        dest.writeParcelable(coverMedia, flags);
        dest.writeInt(mediaCount);
        dest.writeInt(sortOrder);
    }

    public static final Creator<AlbumData> CREATOR = new Creator<AlbumData>() {
        @Override
        public AlbumData createFromParcel(Parcel in) {
            return new AlbumData(in);
        }

        @Override
        public AlbumData[] newArray(int size) {
            return new AlbumData[size];
        }
    };
}
