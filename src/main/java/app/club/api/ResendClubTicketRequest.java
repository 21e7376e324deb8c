/*
 * Builds the ResendClubTicket call with the club id and ticket id in one JSON body, leaving
 * response handling to the base class.
 */
package app.club.api;

import android.util.Log;

import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
	초대한 사용자들에게 티켓 재발송.
 */
public class ResendClubTicketRequest extends ClubApiRequest {

	public final long clubId;
	public final long ticketId;

	public ResendClubTicketRequest(long clubId, long ticketId) {
		super("ResendClubTicket");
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
			// On JSON failure the body is null and the error is logged.
			if (Logger.isLoggable(Log.ERROR)) Logger.error("ClubResendClubTicketApi", "failed to make body", e);
			return null;
		}
		return json;
	}
}
