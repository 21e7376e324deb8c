/*
 * Renames a club. The body carries the club id, a fixed TYPE and the new TITLE, and no response
 * fields are parsed beyond the base class.
 */
package app.club.api;

import android.util.Log;

import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateClubAttrRequest extends ClubApiRequest {

	public final long clubId;
	public final String title;

	public UpdateClubAttrRequest(long clubId, String title) {
		super("UpdateClubAttr");
		this.clubId = clubId;
		this.title = title;
	}

	@Override
	public JSONObject buildParams() {
		JSONObject json = new JSONObject();
		try {
			json.put("CLUB_ID", clubId);
			// attribute type 1: title
			json.put("TYPE", 1);
			json.put("TITLE", title);
		} catch (JSONException e) {
			// Returns null rather than a body if any put throws.
			if (Logger.isLoggable(Log.ERROR)) Logger.error("ClubUpdateClubAttrApi", "failed to make body", e);
			return null;
		}
		return json;
	}
}
