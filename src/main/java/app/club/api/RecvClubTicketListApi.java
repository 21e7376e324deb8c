/*
 * Fetches the GetRecvClubTicketList list using an empty request body. When the inherited finish
 * leaves code 0, finish converts each TICKET_LIST entry with ClubTicket.fromJson into tickets,
 * keeping the response order.
 */
package app.club.api;

import android.util.Log;

import app.content.model.ClubTicket;
import app.net.task.ApiResult;
import app.util2.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecvClubTicketListApi extends ClubApiRequest {
    public ArrayList<ClubTicket> tickets;

    public RecvClubTicketListApi() {
        super("GetRecvClubTicketList");
    }

    @Override
    public JSONObject buildParams() {
        return new JSONObject();
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject response) {
        result = super.finish(result, response);

        // A non-zero code skips parsing, so tickets stays null.
        if (result.code != 0) {
            return result;
        }

        try {

            JSONArray ticketArray = response.getJSONArray("TICKET_LIST");
            // The capacity is preset to the array length, and an empty array yields an empty list
            // rather than null.
            tickets = new ArrayList<ClubTicket>(ticketArray.length());

            for (int i = 0; i < ticketArray.length(); ++i) {

                JSONObject ticketObj = ticketArray.getJSONObject(i);
                ClubTicket ticket = ClubTicket.fromJson(ticketObj);
                tickets.add(ticket);
            }

        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ClubGetRecvClubTicketListApi", "failed to parse.", e);
            }
            // A failing entry stops the loop, so tickets keeps only the entries before it,
            // alongside code 101.
            result.code = 101;
        }

        return result;
    }
}
