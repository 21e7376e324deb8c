/*
 * Creates a club from a title and image index. When the base result code is 0, finish builds
 * joinedClub from the whole response through ClubJoinedClubData.fromJsonMember.
 */
package app.club.api;

import android.util.Log;

import app.net.task.ApiResult;
import app.util2.Logger;

import com.skt.prod.cloud.model.ClubJoinedClubData;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateClubRequest extends ClubApiRequest {

	public final String title;
	public final long imageIndex;

	/**
	 * Null until a successful finish. It remains null if parsing throws, because the assignment
	 * never completes.
	 */
	public ClubJoinedClubData joinedClub;

	public CreateClubRequest(String title, long imageIndex) {
		super("CreateClub");
		this.title = title;
		this.imageIndex = imageIndex;
	}

	@Override
	public JSONObject buildParams() {
		JSONObject json = new JSONObject();
		try {
			json.put("TITLE", title);
			json.put("IMAGE_INDEX", imageIndex);
		} catch (JSONException e) {
			// Logs and returns null in place of a body.
			if (Logger.isLoggable(Log.ERROR)) Logger.error("ClubCreateClubApi", "failed to make body", e);
			return null;
		}
		return json;
	}

	@Override
	public ApiResult finish(ApiResult result, JSONObject responseJson) {
		result = super.finish(result, responseJson);
		if (result.code == 0) {
			try {
				joinedClub = ClubJoinedClubData.fromJsonMember(responseJson);
			} catch (JSONException e) {
				if (Logger.isLoggable(Log.ERROR)) Logger.error("ClubCreateClubApi", "failed to parse.", e);
				// response parse failure
				result.code = 101;
			}
		}
		return result;
	}
}
