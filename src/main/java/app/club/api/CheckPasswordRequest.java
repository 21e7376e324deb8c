/*
 * Builds the CheckPassword club call, sending the club id, club content id and given password as
 * one JSON body. The outcome comes only from the base class result, since finish is not
 * overridden.
 */
package app.club.api;

import android.util.Log;

import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
	Locked된 콘텐츠가 실행 가능한지 패스워드 확인.
 */
public class CheckPasswordRequest extends ClubApiRequest {

	public final long clubId;
	public final long clubContentId;
	public final String password;

	public CheckPasswordRequest(long clubId, long clubContentId, String password) {
		super("CheckPassword");
		this.clubId = clubId;
		this.clubContentId = clubContentId;
		this.password = password;
	}

	@Override
	public JSONObject buildParams() {
		JSONObject json = new JSONObject();
		try {
			json.put("CLUB_ID", clubId);
			json.put("CLUB_CONTENT_ID", clubContentId);
			json.put("PASSWORD", password);
		} catch (JSONException e) {
			// A failed put yields null instead of a body.
			if (Logger.isLoggable(Log.ERROR)) Logger.error("ClubCheckPasswordApi", "failed to make body", e);
			return null;
		}
		return json;
	}
}
