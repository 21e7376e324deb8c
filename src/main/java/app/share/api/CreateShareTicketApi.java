/*
 * Builds the body that invites a list of contacts to a folder: one USER_LIST entry per contact
 * plus the target FOLDER_ID. The reply is handled by the base class alone.
 */
package app.share.api;

import android.util.Log;

import app.util2.CharSequenceUtil;
import app.util2.Logger;

import com.skt.prod.cloud.model.ContactItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateShareTicketApi extends ShareApiRequest {
    public final long folderId;
    public final List<ContactItem> contacts;

    public CreateShareTicketApi(long folderId, List<ContactItem> contacts) {
        super("CreateShareTicket");
        this.folderId = folderId;
        this.contacts = contacts;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            JSONArray users = new JSONArray();
            for (ContactItem contact : contacts) {
                JSONObject user = new JSONObject();
                // Each entry carries exactly one identifier key, MDN when isMdn is set and EMAIL
                // otherwise; NICKNAME is added only when the nickname is non-empty.
                if (contact.isMdn) {
                    user.put("MDN", contact.getMdn());
                } else {
                    user.put("EMAIL", contact.getEmail());
                }
                if (!CharSequenceUtil.isEmpty(contact.nickname)) {
                    user.put("NICKNAME", contact.nickname);
                }
                // Every invitee gets the fixed value 2, the same value
                // UpdateShareFolderPermissionApi sends when writable is false.
                user.put("PERMISSION", 2);
                users.put(user);
            }
            params.put("FOLDER_ID", folderId);
            params.put("USER_LIST", users);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderCreateShareTicketApi", "failed to make body", e);
            }
            return null;
        }
        return params;
    }
}
