/*
 * Fetches the GetSendClubTicketList list for one club. buildParams sends CLUB_ID. When the
 * inherited finish leaves code 0, finish turns each TICKET_LIST entry into ClubSendTicketData,
 * keeping the response order. Unlike the received-ticket request, this one is scoped to a club and
 * uses its own model type.
 */
package app.club.api;

import android.util.Log;

import app.net.task.ApiResult;
import app.util2.Logger;
import com.skt.prod.cloud.model.ClubSendTicketData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendClubTicketListApi extends ClubApiRequest {
    public final long clubId;

    public ArrayList<ClubSendTicketData> tickets;

    public SendClubTicketListApi(long clubId) {
        super("GetSendClubTicketList");
        this.clubId = clubId;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            // clubId is sent as is, even when zero or negative.
            body.put("CLUB_ID", clubId);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ClubGetSendClubTicketListApi", "failed to make body", e);
            }
            // Returns null instead of a body without CLUB_ID.
            return null;
        }
        return body;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject response) {
        result = super.finish(result, response);

        if (result.code != 0) {
            // A non-zero code skips parsing, so tickets stays null.
            return result;
        }

        try {
            JSONArray ticketArray = response.getJSONArray("TICKET_LIST");
            // An empty TICKET_LIST produces an empty, non-null list.
            tickets = new ArrayList<ClubSendTicketData>(ticketArray.length());

            for (int i = 0; i < ticketArray.length(); ++i) {

                JSONObject ticketObj = ticketArray.getJSONObject(i);
                tickets.add(ClubSendTicketData.fromJson(ticketObj));
            }

        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ClubGetSendClubTicketListApi", "failed to parse.", e);
            }
            // Entries converted before the failure stay in tickets while the code becomes 101.
            result.code = 101;
        }

        return result;
    }
}
