/*
 * Deletes a club ticket, sending both the club id and the ticket id in the JSON body, and reads no
 * response fields of its own.
 */
package app.club.api;

import android.util.Log;

import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteClubTicketRequest extends ClubApiRequest {

	public final long clubId;
	public final long ticketId;

	public DeleteClubTicketRequest(long clubId, long ticketId) {
		super("DeleteClubTicket");
		this.clubId = clubId;
		this.ticketId = ticketId;
	}

	@Override
	public JSONObject buildParams() {
		JSONObject json = new JSONObject();
		try {
			json.put("CLUB_ID", clubId);
			json.put("CLUB_TICKET_ID", ticketId);
		} catch (JSONException e) {
			// Returns null rather than a body on JSON failure.
			if (Logger.isLoggable(Log.ERROR)) Logger.error("ClubDeleteClubTicketApi", "failed to make body", e);
			return null;
		}
		return json;
	}
}
