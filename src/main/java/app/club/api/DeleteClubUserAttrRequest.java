/*
 * Removes a user attribute within a club. The body holds the club id and a fixed TYPE value, so
 * callers choose only the club.
 */
package app.club.api;

import android.util.Log;

import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteClubUserAttrRequest extends ClubApiRequest {

	public final long clubId;

	public DeleteClubUserAttrRequest(long clubId) {
		super("DeleteClubUserAttr");
		this.clubId = clubId;
	}

	@Override
	public JSONObject buildParams() {
		JSONObject json = new JSONObject();
		try {
			json.put("CLUB_ID", clubId);
			// attribute type 2: profile
			json.put("TYPE", 2);
		} catch (JSONException e) {
			// Logs and returns null when the body can't be built.
			if (Logger.isLoggable(Log.ERROR)) Logger.error("ClubDeleteClubUserProfileApi", "failed to make body", e);
			return null;
		}
		return json;
	}
}
