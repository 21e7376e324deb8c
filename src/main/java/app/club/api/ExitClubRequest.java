/*
 * Leaves a club by sending its id as CLUB_ID, with response handling left to the base class.
 */
package app.club.api;

import android.util.Log;

import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
    모임 나가기
 */
public class ExitClubRequest extends ClubApiRequest {

	public final long clubId;

	public ExitClubRequest(long clubId) {
		super("ExitClub");
		this.clubId = clubId;
	}

	@Override
	public JSONObject buildParams() {
		JSONObject json = new JSONObject();
		try {
			json.put("CLUB_ID", clubId);
		} catch (JSONException e) {
			// A JSON error is logged and null is returned in place of a body.
			if (Logger.isLoggable(Log.ERROR)) Logger.error("ClubExitClubApi", "failed to make body", e);
			return null;
		}
		return json;
	}
}
