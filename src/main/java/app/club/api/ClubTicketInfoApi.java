/*
 * Fetches one club ticket by its key. buildParams sends the key as CLUB_TICKET_KEY. When the
 * inherited finish leaves code 0, finish builds ticketInfo from the whole response object.
 */
package app.club.api;

import android.util.Log;

import app.content.model.ClubTicket;
import app.net.task.ApiResult;
import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubTicketInfoApi extends ClubApiRequest {
    public final String ticketKey;

    public ClubTicket ticketInfo;

    public ClubTicketInfoApi(String ticketKey) {
        super("GetClubTicketInfo");
        this.ticketKey = ticketKey;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {

            body.put("CLUB_TICKET_KEY", ticketKey);

        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ClubGetClubTicketInfoApi", "failed to make body", e);
            }
            // Returns null rather than a body without the key.
            return null;
        }
        return body;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject response) {
        result = super.finish(result, response);

        // A non-zero code from the inherited finish skips parsing and leaves ticketInfo null.
        if (result.code != 0) {
            return result;
        }

        try {

            ticketInfo = ClubTicket.fromJson(response);

        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ClubGetClubTicketInfoApi", "failed to parse.", e);
            }
            // When ClubTicket.fromJson throws, the assignment never happens, so ticketInfo stays
            // null and the code becomes 101.
            result.code = 101;
        }

        return result;
    }
}
