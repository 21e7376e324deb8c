/*
 * Holds a club ticket addressed to a contact. It has the contact's phone number, email and
 * nickname from BaseContactData, plus the ticket, club and club user ids. fromJson fills it from
 * server JSON, and the Parcel constructor reads the six values in the order writeToParcel writes
 * them.
 */
package com.skt.prod.cloud.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.skt.prod.cloud.model.share.BaseContactData;

import app.util2.DateTimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubSendTicketData extends BaseContactData implements Parcelable {
    public long clubTicketId;
    public long clubId;
    public long clubUserId;

    // from json
    public static ClubSendTicketData fromJson(JSONObject json) throws JSONException {
        ClubSendTicketData club = new ClubSendTicketData();
        club.clubTicketId = json.getLong("CLUB_TICKET_ID");
        club.clubId = json.getLong("CLUB_ID");
        // The MDN key supplies the contact's phone number.
        club.phoneNumber = json.getString("MDN");
        club.email = json.getString("EMAIL");
        club.nickname = json.getString("NICKNAME");
        club.clubUserId = json.getLong("CLUB_USER_ID");

        // Both date keys must be present, since getString throws JSONException when one is
        // missing; the parsed dates are not stored on the object.
        DateTimeUtils.parseIso8601(json.getString("CREATED_YMDT"));
        DateTimeUtils.parseIso8601(json.getString("EXPIRED_YMDT"));

        return club;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Kept in the same order as the Parcel constructor reads; moving one write shifts every
        // later value.
        dest.writeLong(clubTicketId);
        dest.writeLong(clubId);
        dest.writeString(phoneNumber);
        dest.writeString(email);
        dest.writeString(nickname);
        dest.writeLong(clubUserId);
    }

    /**
     * Used by fromJson, which fills the fields after construction.
     */
    public ClubSendTicketData() {
    }

    public ClubSendTicketData(Parcel in) {
        clubTicketId = in.readLong();
        clubId = in.readLong();
        phoneNumber = in.readString();
        email = in.readString();
        nickname = in.readString();
        clubUserId = in.readLong();
    }

    /**
     * Android uses this static CREATOR to rebuild objects, and arrays of them, from a Parcel.
     */
    public static final Creator<ClubSendTicketData> CREATOR = new Creator<ClubSendTicketData>() {
        @Override
        public ClubSendTicketData createFromParcel(Parcel source) {
            return new ClubSendTicketData(source);
        }

        @Override
        public ClubSendTicketData[] newArray(int size) {
            return new ClubSendTicketData[size];
        }
    };
}
