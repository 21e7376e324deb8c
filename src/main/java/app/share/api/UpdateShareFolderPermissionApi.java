/*
 * Changes one user's permission on a shared folder. The body holds FOLDER_ID and a USER_LIST with
 * a single entry naming the SHARING_FOLDER_ID and a PERMISSION value. The reply is left to the
 * base class.
 */
package app.share.api;

import android.util.Log;

import app.util2.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateShareFolderPermissionApi extends ShareApiRequest {
    public final long folderId;
    public final long sharingFolderId;
    public final boolean writable;

    public UpdateShareFolderPermissionApi(long folderId, long sharingFolderId, boolean writable) {
        super("UpdateShareFolderPermission");
        this.folderId = folderId;
        this.sharingFolderId = sharingFolderId;
        this.writable = writable;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            JSONArray users = new JSONArray();
            JSONObject user = new JSONObject();
            user.put("SHARING_FOLDER_ID", sharingFolderId);
            // writable true maps to 1 and false maps to 2, sent as a long; CreateShareTicketApi
            // invites with the fixed value 2.
            user.put("PERMISSION", writable ? 1L : 2L);
            users.put(user);
            params.put("FOLDER_ID", folderId);
            params.put("USER_LIST", users);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderUpdateShareFolderPermissionApi", "failed to make body", e);
            }
            return null;
        }
        return params;
    }
}
