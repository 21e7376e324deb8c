/*
 * Builds the AcceptClubTicket club call, whose JSON body carries only the ticket id under
 * CLUB_TICKET_ID.
 */
package app.club.api;

import android.util.Log;

import app.net.task.ApiResult;
import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptClubTicketRequest extends ClubApiRequest {

	public final long ticketId;

	public AcceptClubTicketRequest(long ticketId) {
		super("AcceptClubTicket");
		this.ticketId = ticketId;
	}

	@Override
	public JSONObject buildParams() {
		JSONObject json = new JSONObject();
		try {
			json.put("CLUB_TICKET_ID", ticketId);
		} catch (JSONException e) {
			// On a JSONException the error is logged and null is returned in place of a body.
			if (Logger.isLoggable(Log.ERROR)) Logger.error("ClubAcceptClubTicketApi", "failed to make body", e);
			return null;
		}
		return json;
	}

	/**
	 * Hands back the base class result unchanged, so no response fields are read.
	 */
	@Override
	public ApiResult finish(ApiResult result, JSONObject responseJson) {
		return super.finish(result, responseJson);
	}
}
