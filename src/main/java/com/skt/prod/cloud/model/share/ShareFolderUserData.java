/*
 * Describes one member of a shared folder: the contact fields plus ticket id, folder id, write
 * permission, description and creation date. fromJson maps a server JSON object onto it, and the
 * copy constructor clones another member.
 */
package com.skt.prod.cloud.model.share;

import android.annotation.SuppressLint;

import app.util2.DateTimeUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class ShareFolderUserData extends BaseContactData {
    /** The member's share ticket id, which member removal and permission changes name. */
    public long id;
    public long folderId;
    public boolean writable;
    public String description;
    public Date createdDate;

    public ShareFolderUserData() {
    }

    public ShareFolderUserData(ShareFolderUserData other) {
        id = other.id;
        folderId = other.folderId;

        nickname = other.nickname;
        phoneNumber = other.phoneNumber;
        email = other.email;
        description = other.description;

        writable = other.writable;

        createdDate = other.createdDate;
    }

    public static ShareFolderUserData fromJson(JSONObject object) throws JSONException {
        ShareFolderUserData userData = new ShareFolderUserData();
        // optLong makes the ticket id optional. When SHARE_TICKET_ID is absent or not numeric, id
        // stays 0 instead of throwing.
        userData.id = object.optLong("SHARE_TICKET_ID");
        userData.folderId = object.getLong("SHARING_FOLDER_ID");

        userData.nickname = object.getString("USER_NICKNAME");

        userData.phoneNumber = object.getString("MDN");
        userData.email = object.getString("EMAIL");
        // DESCRIPTION is optional and becomes an empty string when missing. The string keys above
        // it are read with getString and throw JSONException when absent.
        userData.description = object.optString("DESCRIPTION");

        userData.writable = object.getLong("PERMISSION") == 1;

        userData.createdDate = DateTimeUtils.parseIso8601(object.getString("CREATED_YMDT"));

        return userData;
    }
}
