/*
 * Sets a nickname within a club by sending the club id, a fixed TYPE of 1 and NICKNAME. The same
 * TYPE value is used by the club title update.
 */
package app.club.api;

import android.util.Log;

import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateClubUserAttrRequest extends ClubApiRequest {

	public final long clubId;
	public final String nickname;

	public UpdateClubUserAttrRequest(long clubId, String nickname) {
		super("UpdateClubUserAttr");
		this.clubId = clubId;
		this.nickname = nickname;
	}

	@Override
	public JSONObject buildParams() {
		JSONObject json = new JSONObject();
		try {
			json.put("CLUB_ID", clubId);
			// attribute type 1: nickname
			json.put("TYPE", 1);
			json.put("NICKNAME", nickname);
		} catch (JSONException e) {
			// Logs the failure and returns null in place of a body.
			if (Logger.isLoggable(Log.ERROR)) Logger.error("ClubUpdateClubUserAttrApi", "failed to make body", e);
			return null;
		}
		return json;
	}
}
