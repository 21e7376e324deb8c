/*
 * Asks the club API for an upload URI. buildParams sends the club id and upload type. Once the
 * response arrives, finish copies UPLOAD_URI into uploadUri when the base result code is 0. It
 * extends ContentResponseTask directly, passing the same fixed arguments that ClubApiRequest
 * passes.
 */
package app.club.api;

import android.util.Log;

import app.api.request.ContentResponseTask;
import app.net.task.ApiResult;
import app.util2.Logger;
import e.a.a.a.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
	uploadUrl 을 얻음.
 */
public class CheckUploadRequest extends ContentResponseTask {

	public final long clubId;
	public final int uploadType;

	/**
	 * Stays null until a finish call with code 0 reads UPLOAD_URI successfully, and stays null if
	 * that read throws.
	 */
	public String uploadUri;

	public CheckUploadRequest(long clubId, int uploadType) {
		super(AppConfig.getClubApiUrl(), "Fennedex", "club", "CheckUpload");
		this.clubId = clubId;
		this.uploadType = uploadType;
	}

	@Override
	public JSONObject buildParams() {
		JSONObject json = new JSONObject();
		try {
			json.put("CLUB_ID", clubId);
			json.put("TYPE", uploadType);
		} catch (JSONException e) {
			if (Logger.isLoggable(Log.ERROR)) Logger.error("ClubCheckUploadApi", "failed to make body", e);
			return null;
		}
		return json;
	}

	@Override
	public ApiResult finish(ApiResult result, JSONObject responseJson) {
		result = super.finish(result, responseJson);
		if (result.code == 0) {
			try {
				uploadUri = responseJson.getString("UPLOAD_URI");
			} catch (JSONException e) {
				if (Logger.isLoggable(Log.ERROR)) Logger.error("ClubCheckUploadApi", "failed to parse.", e);
				// response parse failure
				result.code = 101;
			}
		}
		return result;
	}
}
