/*
 * Builds the body for deleting a share ticket by its numeric id, sending only SHARE_TICKET_ID; a
 * failed JSON build is logged at error level and returns null, and the reply is left to the base
 * class.
 */
package app.share.api;

import android.util.Log;

import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteShareTicketApi extends ShareApiRequest {
    public final long shareTicketId;

    public DeleteShareTicketApi(long shareTicketId) {
        super("DeleteShareTicket");
        this.shareTicketId = shareTicketId;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("SHARE_TICKET_ID", shareTicketId);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderDeleteShareTicketApi", "failed to make body", e);
            }
            return null;
        }
        return params;
    }

}
