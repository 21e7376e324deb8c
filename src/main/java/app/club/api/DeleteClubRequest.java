/*
 * Deletes a club by sending its id as CLUB_ID. No response fields are parsed beyond the base
 * class.
 */
package app.club.api;

import android.util.Log;

import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteClubRequest extends ClubApiRequest {

	public final long clubId;

	public DeleteClubRequest(long clubId) {
		super("DeleteClub");
		this.clubId = clubId;
	}

	@Override
	public JSONObject buildParams() {
		JSONObject json = new JSONObject();
		try {
			json.put("CLUB_ID", clubId);
		} catch (JSONException e) {
			// A JSON error is logged and null is returned instead of a body.
			if (Logger.isLoggable(Log.ERROR)) Logger.error("ClubDeleteClubApi", "failed to make body", e);
			return null;
		}
		return json;
	}
}
