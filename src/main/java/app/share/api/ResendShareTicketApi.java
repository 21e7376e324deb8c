/*
 * Asks the server to resend an existing share ticket, sending only its SHARE_TICKET_ID; a failed
 * JSON build logs at error level and returns a null body, and the reply is left wholly to the base
 * class.
 */
package app.share.api;

import android.util.Log;

import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ResendShareTicketApi extends ShareApiRequest {
    public final long shareTicketId;

    public ResendShareTicketApi(long shareTicketId) {
        super("ResendShareTicket");
        this.shareTicketId = shareTicketId;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("SHARE_TICKET_ID", shareTicketId);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderResendShareTicketApi", "failed to make body", e);
            }
            return null;
        }
        return params;
    }
}
