/*
 * Copies club contents into a cloud folder. buildParams sends the club id, one CLUB_CONTENT_LIST
 * entry per content id and the target folder id. finish turns each item's RET_CODE into a results
 * pair and sets the summary flags. The flags and results mean something only after finish has run
 * with a base result code of 0.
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

public class DownloadToCloudRequest extends ClubApiRequest {

	public final long clubId;
	public final List<Long> contentIds;
	public final long parentFolderId;

	public boolean hasFailure = false;
	public boolean hasSuccess = false;
	public boolean hasNotEnoughSpace = false;
	public boolean allSucceeded = true;
	public ArrayList<Pair<Long, Integer>> results;

	public DownloadToCloudRequest(long clubId, List<Long> contentIds, long parentFolderId) {
		super("DownloadToCloud");
		this.clubId = clubId;
		// The id list is copied. Its elements must be non-null, since each is unboxed to long when
		// the body is built.
		this.contentIds = new ArrayList<>(contentIds);
		this.parentFolderId = parentFolderId;
	}

	@Override
	public JSONObject buildParams() {
		JSONObject json = new JSONObject();
		try {
			json.put("CLUB_ID", clubId);

			JSONArray jsonArray = new JSONArray();
			for (long contentId : contentIds) {
				JSONObject item = new JSONObject();
				item.put("CLUB_CONTENT_ID", contentId);
				jsonArray.put(item);
			}
			json.put("CLUB_CONTENT_LIST", jsonArray);

			json.put("PARENT_FOLDER_ID", parentFolderId);
		} catch (JSONException e) {
			if (Logger.isLoggable(Log.ERROR)) Logger.error("ClubDownloadToCloudApi", "failed to make body", e);
			return null;
		}
		return json;
	}

	@Override
	public ApiResult finish(ApiResult result, JSONObject responseJson) {
		result = super.finish(result, responseJson);
		if (result.code == 0) {
			// results stays null when the base code is nonzero. It is empty when the response list
			// is empty, and then allSucceeded stays true and hasSuccess false.
			results = new ArrayList<>();
			try {
				JSONArray jsonArray = responseJson.getJSONArray("CLUB_CONTENT_LIST");
				for (int i = 0; i < jsonArray.length(); ++i) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					long contentId = jsonObject.getLong("CLUB_CONTENT_ID");
					int code = jsonObject.getInt("RET_CODE");
					// 51200 is reported as success; allSucceeded stays true only while every entry reports 51200
					if (code == 51200) {
						code = 0;
					} else {
						allSucceeded = false;
					}
					// Example: codes 51200, 51101 and 500 give pairs with 0, 51101 and 500.
					// hasSuccess, hasNotEnoughSpace and hasFailure are then all true and
					// allSucceeded is false. A raw 0 also counts as success but clears
					// allSucceeded.
					if (code == 0) {
						hasSuccess = true;
					} else {
						if (code == 51101) {
							hasNotEnoughSpace = true;
						}
						hasFailure = true;
					}
					results.add(new Pair<>(contentId, code));
				}
			} catch (JSONException e) {
				if (Logger.isLoggable(Log.ERROR)) Logger.error("ClubDownloadToCloudApi", "failed to parse.", e);
				// response parse failure
				result.code = 101;
			}
		}
		return result;
	}
}
