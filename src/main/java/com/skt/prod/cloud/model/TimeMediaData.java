package com.skt.prod.cloud.model;

import android.os.Parcel;

import java.io.File;

import app.content.model.MediaCategory;

/**
 * A stand-in media item that carries only a date, for the date slots of the calendar views
 * (DateSlot): it has no file, local or on the server.
 */
public class TimeMediaData implements MediaData {

    public final MediaTime time;

    public TimeMediaData(MediaTime time) {
        this.time = time;
    }

    @Override
    public long getUniqueId() {
        return time == null ? 0L : -time.time;
    }

    @Override
    public MediaCategory getCategory() {
        return MediaCategory.IMAGE;
    }

    @Override
    public boolean isGif() {
        return false;
    }

    @Override
    public boolean isMotionPhoto() {
        return false;
    }

    @Override
    public long getPlaytime() {
        return 0L;
    }

    @Override
    public int getRotation() {
        return 0;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean isCloudOnly() {
        return false;
    }

    @Override
    public void setFavorite(Boolean value) {
    }

    @Override
    public MediaTime getShootingTime() {
        return time;
    }

    @Override
    public MediaTime getModifiedTime() {
        return time;
    }

    @Override
    public File getFile() {
        return null;
    }

    @Override
    public String getLocalPath() {
        return null;
    }

    @Override
    public long getFileSize() {
        return 0L;
    }

    @Override
    public String getThumbnailUri() {
        return null;
    }

    @Override
    public FileData toFileData() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time == null ? 0L : time.time);
    }
}
