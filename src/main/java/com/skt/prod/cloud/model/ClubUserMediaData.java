package com.skt.prod.cloud.model;

import android.content.ContentValues;
import android.database.Cursor;

import app.image.source.CloudDownloadSource;

/**
 * A club member as stored in the club_user table, and the source of the member's profile image
 * (downloaded from the club server by its image URI).
 */
public class ClubUserMediaData extends CloudDownloadSource {
    /** The member's club user id (club_user_club_user_id). */
    public long id;
    public long clubId;
    public String nickname;
    public String email;
    public String mdn;
    /** Profile image URI on the club server; empty when the member has none. */
    public String mediaUrl;
    public long createdTime;
    public boolean isLeader;

    /** The profile image source of a club member. */
    public static ClubUserMediaData create(long clubId, long clubUserId, String imageUri) {
        ClubUserMediaData data = new ClubUserMediaData();
        data.clubId = clubId;
        data.id = clubUserId;
        data.mediaUrl = imageUri;
        return data;
    }

    public static ClubUserMediaData fromUserData(ClubUserData user) {
        ClubUserMediaData data = new ClubUserMediaData();
        data.clubId = user.clubId;
        data.id = user.clubUserId;
        data.nickname = user.nickname;
        data.email = user.email;
        data.mdn = user.phoneNumber;
        data.mediaUrl = user.profileImageUrl;
        data.createdTime = user.createdTime;
        data.isLeader = user.isLeader;
        return data;
    }

    /** Reads the row the cursor is on (a club_user row). */
    public static ClubUserMediaData fromCursor(Cursor cursor) {
        ClubUserMediaData data = new ClubUserMediaData();
        data.clubId = cursor.getLong(cursor.getColumnIndexOrThrow("club_user_club_id"));
        data.id = cursor.getLong(cursor.getColumnIndexOrThrow("club_user_club_user_id"));
        data.nickname = cursor.getString(cursor.getColumnIndexOrThrow("club_user_nickname"));
        data.email = cursor.getString(cursor.getColumnIndexOrThrow("club_user_email"));
        data.mdn = cursor.getString(cursor.getColumnIndexOrThrow("club_user_mdn"));
        data.mediaUrl = cursor.getString(cursor.getColumnIndexOrThrow("club_user_image_uri"));
        data.createdTime = cursor.getLong(cursor.getColumnIndexOrThrow("club_user_created_ymdt"));
        data.isLeader = cursor.getInt(cursor.getColumnIndexOrThrow("club_user_is_leader")) != 0;
        return data;
    }

    /**
     * Column values of a club_user row; the ids are included for an insert and left out for an
     * update, which selects the row by id.
     */
    public ContentValues toContentValues(boolean withIds) {
        ContentValues values = new ContentValues();
        if (withIds) {
            values.put("club_user_club_id", clubId);
            values.put("club_user_club_user_id", id);
        }
        values.put("club_user_nickname", nickname);
        values.put("club_user_email", email);
        values.put("club_user_mdn", mdn);
        values.put("club_user_image_uri", mediaUrl);
        values.put("club_user_created_ymdt", createdTime);
        values.put("club_user_is_leader", isLeader ? 1 : 0);
        return values;
    }

    @Override
    public long getFileId() {
        return id;
    }

    @Override
    public String getLocalPath() {
        return mediaUrl;
    }

    @Override
    public String getThumbnailPath() {
        return mediaUrl;
    }

    @Override
    public String getSubPath() {
        return mediaUrl;
    }

    @Override
    public boolean isDefaultEnabled() {
        return false;
    }
}
