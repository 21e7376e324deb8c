/*
 * Rejects a share ticket identified by a string key rather than a numeric id, sending only
 * SHARE_TICKET_KEY under the RejectShareTicketByKey request name; a failed JSON build is logged
 * and yields a null body.
 */
package app.share.api;

import android.util.Log;

import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RejectShareTicketApi extends ShareApiRequest {
    public final String shareTicketKey;

    public RejectShareTicketApi(String shareTicketKey) {
        super("RejectShareTicketByKey");
        this.shareTicketKey = shareTicketKey;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("SHARE_TICKET_KEY", shareTicketKey);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderRejectShareTicketApi", "failed to make body", e);
            }
            return null;
        }
        return params;
    }
}
