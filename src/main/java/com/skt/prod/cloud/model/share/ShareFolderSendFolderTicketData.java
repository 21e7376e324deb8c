/*
 * Describes one share ticket sent for a folder. It adds a ticket id, write permission, and
 * creation and expiry dates to the contact fields. fromJson builds it from a server JSON object,
 * and the copy constructor duplicates another instance field by field.
 */
package com.skt.prod.cloud.model.share;

import android.annotation.SuppressLint;

import app.util2.DateTimeUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class ShareFolderSendFolderTicketData extends BaseContactData {
    public long ticketId;
    public boolean writable;
    public Date createdDate;
    public Date expiredDate;


    public ShareFolderSendFolderTicketData() {
    }

    /**
     * Dates are copied as references, so both instances share the same Date objects.
     */
    public ShareFolderSendFolderTicketData(ShareFolderSendFolderTicketData other) {
        ticketId = other.ticketId;

        nickname = other.nickname;
        phoneNumber = other.phoneNumber;
        email = other.email;

        writable = other.writable;

        createdDate = other.createdDate;
        expiredDate = other.expiredDate;
    }

    /**
     * Every key here is read with a get* method, so a missing key throws JSONException.
     */
    public static ShareFolderSendFolderTicketData fromJson(JSONObject object) throws JSONException {
        ShareFolderSendFolderTicketData userData = new ShareFolderSendFolderTicketData();
        userData.ticketId = object.getLong("SHARE_TICKET_ID");

        userData.phoneNumber = object.getString("MDN");
        userData.email = object.getString("EMAIL");
        userData.nickname = object.getString("NICKNAME");

        // Any PERMISSION value other than 1, such as 0 or 2, yields a read-only ticket.
        userData.writable = object.getLong("PERMISSION") == 1;

        userData.createdDate = DateTimeUtils.parseIso8601(object.getString("CREATED_YMDT"));
        userData.expiredDate = DateTimeUtils.parseIso8601(object.getString("EXPIRED_YMDT"));

        return userData;
    }
}
