package com.skt.prod.cloud.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A member of a club as the club server lists it (an entry of USER_LIST), and as the club
 * screens pass it between them.
 */
public class ClubUserData implements Parcelable {

    public long clubId;
    /** The member's id within the club. */
    public long clubUserId;
    public String nickname;
    public String email;
    /** The member's mobile number. */
    public String phoneNumber;
    /** Address of the member's profile image; null for the default image. */
    public String profileImageUrl;
    /** Whether the member leads the club. */
    public boolean isLeader;
    /** When the member joined, in epoch milliseconds. */
    public long createdTime;

    public ClubUserData() {
    }

    /** A copy of user. */
    public ClubUserData(ClubUserData user) {
        this.clubId = user.clubId;
        this.clubUserId = user.clubUserId;
        this.nickname = user.nickname;
        this.email = user.email;
        this.phoneNumber = user.phoneNumber;
        this.profileImageUrl = user.profileImageUrl;
        this.isLeader = user.isLeader;
        this.createdTime = user.createdTime;
    }

    protected ClubUserData(Parcel in) {
        clubId = in.readLong();
        clubUserId = in.readLong();
        nickname = in.readString();
        email = in.readString();
        phoneNumber = in.readString();
        profileImageUrl = in.readString();
        isLeader = in.readInt() != 0;
        createdTime = in.readLong();
    }

    /**
     * Reads one entry of the server's USER_LIST: CLUB_USER_ID is required (JSONException without
     * it), the other fields are optional.
     */
    public static ClubUserData fromJson(long clubId, JSONObject json) throws org.json.JSONException {
        ClubUserData user = new ClubUserData();
        user.clubId = clubId;
        user.clubUserId = json.getLong("CLUB_USER_ID");
        user.nickname = json.isNull("NICKNAME") ? null : json.optString("NICKNAME", null);
        user.email = json.isNull("EMAIL") ? null : json.optString("EMAIL", null);
        user.phoneNumber = json.isNull("MDN") ? null : json.optString("MDN", null);
        user.profileImageUrl = json.isNull("IMAGE_URI") ? null : json.optString("IMAGE_URI", null);
        user.isLeader = "Y".equals(json.optString("LEADER_YN", "N"));
        user.createdTime = json.optLong("CREATED_YMDT", 0L);
        return user;
    }

    /** The name to show: the nickname, else the e-mail address, else the number. */
    public String getDisplayName() {
        if (nickname != null && !nickname.isEmpty()) {
            return nickname;
        }
        return email != null && !email.isEmpty() ? email : phoneNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(clubId);
        dest.writeLong(clubUserId);
        dest.writeString(nickname);
        dest.writeString(email);
        dest.writeString(phoneNumber);
        dest.writeString(profileImageUrl);
        dest.writeInt(isLeader ? 1 : 0);
        dest.writeLong(createdTime);
    }

    public static final Parcelable.Creator<ClubUserData> CREATOR = new Parcelable.Creator<ClubUserData>() {
        @Override
        public ClubUserData createFromParcel(Parcel source) {
            return new ClubUserData(source);
        }

        @Override
        public ClubUserData[] newArray(int size) {
            return new ClubUserData[size];
        }
    };
}
