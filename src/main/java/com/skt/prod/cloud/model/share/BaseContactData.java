/*
 * Holds a contact's nickname, phone number and email and carries them across Android parcels.
 * writeToParcel and the Parcel constructor use the same field order (nickname, phone number,
 * email), so a round trip restores each field to its place.
 */
package com.skt.prod.cloud.model.share;

import android.os.Parcel;
import android.os.Parcelable;

import app.util2.CharSequenceUtil;

public class BaseContactData implements Parcelable {
    public String nickname;
    public String phoneNumber;
    public String email;

    /**
     * Checks nickname, then phone number, then email with CharSequenceUtil.isEmpty and returns the
     * first non-empty one. A contact with only an email shows the email. When all three are empty
     * it returns an empty string, never null.
     */
    public String getDisplayName() {
        if (!CharSequenceUtil.isEmpty(nickname)) {
            return nickname;
        }
        if (!CharSequenceUtil.isEmpty(phoneNumber)) {
            return phoneNumber;
        }
        if (!CharSequenceUtil.isEmpty(email)) {
            return email;
        }
        return "";
    }

    public static final Parcelable.Creator<BaseContactData> CREATOR = new Parcelable.Creator<BaseContactData>() {
        public BaseContactData createFromParcel(Parcel in) {
            return new BaseContactData(in);
        }

        public BaseContactData[] newArray(int size) {
            return new BaseContactData[size];
        }
    };

    public BaseContactData() {
    }

    public BaseContactData(String nickname, String phoneNumber, String email) {
        this.nickname = nickname;
        this.phoneNumber = phoneNumber;
        this.email = email;
    }

    public BaseContactData(Parcel in) {
        this.nickname = in.readString();
        this.phoneNumber = in.readString();
        this.email = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickname);
        dest.writeString(phoneNumber);
        dest.writeString(email);
    }
}
