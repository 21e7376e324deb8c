/*
 * Changes the permission on one share ticket by sending a TICKET_LIST that holds a single entry of
 * SHARE_TICKET_ID and PERMISSION; a failed JSON build is logged and returns null.
 */
package app.share.api;

import android.util.Log;

import app.util2.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateShareTicketApi extends ShareApiRequest {
    public final long shareTicketId;
    public final boolean writable;

    public UpdateShareTicketApi(long shareTicketId, boolean writable) {
        super("UpdateShareTicket");
        this.shareTicketId = shareTicketId;
        this.writable = writable;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            JSONArray ticket = new JSONArray();
            JSONObject item = new JSONObject();
            item.put("SHARE_TICKET_ID", shareTicketId);
            // This is the same mapping as UpdateShareFolderPermissionApi, writable to 1 and
            // otherwise 2, put here as an int; both give the same number in the JSON.
            item.put("PERMISSION", writable ? 1 : 2);
            ticket.put(item);
            params.put("TICKET_LIST", ticket);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderUpdateShareTicketApi", "failed to make body", e);
            }
            return null;
        }
        return params;
    }

}
