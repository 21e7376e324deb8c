/*
 * Builds the ChangeClubLeader club call. buildParams puts the club id and the club user id into
 * one JSON body, and response handling is left to the base class.
 */
package app.club.api;

import android.util.Log;

import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeClubLeaderRequest extends ClubApiRequest {

	public final long clubId;
	public final long clubUserId;

	public ChangeClubLeaderRequest(long clubId, long clubUserId) {
		super("ChangeClubLeader");
		this.clubId = clubId;
		this.clubUserId = clubUserId;
	}

	@Override
	public JSONObject buildParams() {
		JSONObject json = new JSONObject();
		try {
			json.put("CLUB_ID", clubId);
			json.put("CLUB_USER_ID", clubUserId);
		} catch (JSONException e) {
			// Logs and returns null rather than a partial body.
			if (Logger.isLoggable(Log.ERROR)) Logger.error("ClubChangeLeaderApi", "failed to make body", e);
			return null;
		}
		return json;
	}
}
