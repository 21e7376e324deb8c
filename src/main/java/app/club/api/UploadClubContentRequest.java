/*
 * Adds files to a club. buildParams lists each file id under FILE_LIST. When the base result code
 * is 0, finish records each returned file id with its RET_CODE in fileResults and sets hasSuccess
 * or hasFailure.
 */
package app.club.api;

import android.util.Log;

import app.net.task.ApiResult;
import app.util2.Logger;
import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadClubContentRequest extends ClubApiRequest {

	public final long clubId;
	public final List<Long> fileIds;

	public boolean hasSuccess = false;
	public boolean hasFailure = false;
	public ArrayList<Pair<Long, Integer>> fileResults;

	public UploadClubContentRequest(long clubId, List<Long> fileIds) {
		super("UploadClubContent");
		this.clubId = clubId;
		// The caller's list is kept, not copied. Its elements must be non-null, because each is
		// unboxed to long.
		this.fileIds = fileIds;
	}

	@Override
	public JSONObject buildParams() {
		JSONObject json = new JSONObject();
		try {
			json.put("CLUB_ID", clubId);

			JSONArray jsonArray = new JSONArray();
			for (long fileId : fileIds) {
				JSONObject clubFileJson = new JSONObject();
				clubFileJson.put("FILE_ID", fileId);
				jsonArray.put(clubFileJson);
			}
			json.put("FILE_LIST", jsonArray);
		} catch (JSONException e) {
			if (Logger.isLoggable(Log.ERROR)) Logger.error("ClubUploadContentApi", "failed to make body", e);
			return null;
		}
		return json;
	}

	@Override
	public ApiResult finish(ApiResult result, JSONObject responseJson) {
		result = super.finish(result, responseJson);
		if (result.code == 0) {
			// fileResults stays null if the base code is nonzero. After a parse error it keeps
			// only the entries read before the failure.
			fileResults = new ArrayList<>();
			try {
				JSONArray jsonArray = responseJson.getJSONArray("FILE_LIST");
				for (int i = 0; i < jsonArray.length(); ++i) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					long fileId = jsonObject.getLong("FILE_ID");
					int code = jsonObject.getInt("RET_CODE");
					// 63503 counts as success as well
					if (code != 0 && code != 63503) {
						hasFailure = true;
					} else {
						hasSuccess = true;
					}
					// Codes are stored as received, so 63503 stays 63503 here, unlike the cloud
					// download call, which rewrites its success code to 0. Example: codes 0, 63503
					// and 7 set both flags.
					fileResults.add(new Pair<>(fileId, code));
				}
			} catch (JSONException e) {
				if (Logger.isLoggable(Log.ERROR)) Logger.error("ClubUploadContentApi", "failed to parse.", e);
				// response parse failure
				result.code = 101;
			}
		}
		return result;
	}
}
