/*
 * Rejects a club ticket by sending only its id under CLUB_TICKET_ID. Unlike the delete call, no
 * club id is sent.
 */
package app.club.api;

import android.util.Log;

import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RejectClubTicketRequest extends ClubApiRequest {

	public final long ticketId;

	public RejectClubTicketRequest(long ticketId) {
		super("RejectClubTicket");
		this.ticketId = ticketId;
	}

	@Override
	public JSONObject buildParams() {
		JSONObject json = new JSONObject();
		try {
			json.put("CLUB_TICKET_ID", ticketId);
		} catch (JSONException e) {
			// Logs the error and returns null instead of a body.
			if (Logger.isLoggable(Log.ERROR)) Logger.error("ClubRejectClubTicketApi", "failed to make body", e);
			return null;
		}
		return json;
	}
}
