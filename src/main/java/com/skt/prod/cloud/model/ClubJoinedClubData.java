/*
 * Describes a club the user has joined. One of two factories builds it from server JSON, and it
 * travels between components through a Parcel. It also serves as a CloudDownloadSource for the
 * club image: the image URI is given as the path and the club id as the file id, with no thumbnail
 * or sub path. The Parcel constructor reads the seven fields in the order writeToParcel writes
 * them, which is not the order they are declared in.
 */
package com.skt.prod.cloud.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.image.source.CloudDownloadSource;
import app.util2.DateTimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubJoinedClubData extends CloudDownloadSource implements Parcelable {
    public long clubId;
    public String title;
    public String imageUri;
    public long createdTime;
    public long clubUserId;
    public boolean leader;
    public int totalMemberCount;

    /**
     * Every key is required, since the JSONObject getters throw JSONException when one is missing.
     * leader is set to true without reading any flag from the JSON.
     */
    public static ClubJoinedClubData fromJsonMember(final JSONObject json) throws JSONException {
        ClubJoinedClubData club = new ClubJoinedClubData();
        club.clubId = json.getLong("CLUB_ID");
        club.title = json.getString("TITLE");
        club.imageUri = json.getString("IMAGE_URI");
        // The ISO 8601 text is parsed into a Date and stored as epoch milliseconds.
        club.createdTime = DateTimeUtils.parseIso8601(json.getString("CREATED_YMDT")).getTime();
        club.clubUserId = json.getLong("CLUB_USER_ID");
        club.leader = true;
        club.totalMemberCount = json.getInt("TOTAL_MEMBER_COUNT");
        return club;
    }

    /**
     * Reads the same keys as fromJsonMember plus LEADER_YN. Only the exact text "Y" makes the user
     * leader, so "y" or "N" both give false.
     */
    public static ClubJoinedClubData fromJsonLeader(final JSONObject json) throws JSONException {
        ClubJoinedClubData club = new ClubJoinedClubData();
        club.clubId = json.getLong("CLUB_ID");
        club.title = json.getString("TITLE");
        club.imageUri = json.getString("IMAGE_URI");
        club.createdTime = DateTimeUtils.parseIso8601(json.getString("CREATED_YMDT")).getTime();
        club.clubUserId = json.getLong("CLUB_USER_ID");
        club.leader = json.getString("LEADER_YN").equals("Y");
        club.totalMemberCount = json.getInt("TOTAL_MEMBER_COUNT");
        return club;
    }


    /**
     * The club image URI is what the image loader gets as this source's path.
     */
    @Override
    public String getLocalPath() {
        return imageUri;
    }

    @Override
    public long getFileId() {
        return clubId;
    }

    @Override
    public String getThumbnailPath() {
        return null;
    }

    @Override
    public String getSubPath() {
        return null;
    }

    @Override
    public boolean isDefaultEnabled() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(clubId);
        dest.writeString(title);
        dest.writeString(imageUri);
        dest.writeLong(createdTime);
        dest.writeLong(clubUserId);
        dest.writeInt(totalMemberCount);
        // leader is written last, after totalMemberCount, and the Parcel constructor reads it last
        // too; keep both sides in step.
        dest.writeByte(leader ? (byte)1 : 0);
    }

    /**
     * Used by the JSON factories, which fill the fields after construction.
     */
    public ClubJoinedClubData() {
    }

    public ClubJoinedClubData(Parcel in) {
        clubId = in.readLong();
        title = in.readString();
        imageUri = in.readString();
        createdTime = in.readLong();
        clubUserId = in.readLong();
        totalMemberCount = in.readInt();
        leader = in.readByte() != 0;
    }

    /**
     * Android uses this static CREATOR to rebuild objects, and arrays of them, from a Parcel.
     */
    public static final Creator<ClubJoinedClubData> CREATOR = new Creator<ClubJoinedClubData>() {
        @Override
        public ClubJoinedClubData createFromParcel(Parcel source) {
            return new ClubJoinedClubData(source);
        }

        @Override
        public ClubJoinedClubData[] newArray(int size) {
            return new ClubJoinedClubData[size];
        }
    };
}
