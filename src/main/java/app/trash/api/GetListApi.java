/*
 * Fetches one page of trashed items from the recycler GetList endpoint, parses each entry into
 * FileData and works out whether more pages remain. The caller supplies the start marker and the
 * page size. After finish returns code 0, trashList holds the page and endReached tells whether to
 * stop paging.
 */
package app.trash.api;

import android.util.Log;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.net.task.ApiResult;
import app.util2.Logger;
import com.skt.prod.cloud.model.FileData;
import app.common.CollectionUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetListApi extends ContentResponseTask {
	public final int markerStart;
	public final int markerCount;
	public ArrayList<FileData> trashList;
	public boolean endReached;

	public GetListApi(int markerStart, int markerCount) {
		super(AppConfig.getFolderApiUrl(), "Fennedex", "recycler", "GetList");
		this.markerStart = markerStart;
		this.markerCount = markerCount;
	}

	@Override public JSONObject buildParams() {
		JSONObject body = new JSONObject();
		try {
			// The markers are sent only when start is 0 or more and count is positive; for example
			// (-1, 50) sends an empty body.
			if (markerStart > -1 && markerCount > 0) {
				body.put("MARKER_START", markerStart);
				body.put("MARKER_COUNT", markerCount);
			}
		} catch (JSONException e) {
			if (Logger.isLoggable(Log.ERROR))
				Logger.error("TrashGetListApi", "failed to make body", e);

			return null;
		}

		return body;
	}

	@Override public ApiResult finish(ApiResult result, JSONObject json) {
		result = super.finish(result, json);

		if (result.code == 0) {
			trashList = new ArrayList<>();

			try {
				// A returned MARKER_START of 0 ends paging even when the page is full.
				if (json.getLong("MARKER_START") == 0)
					endReached = true;

				JSONArray trashes = json.getJSONArray("TRASH_LIST");
				for (int i = 0, size = trashes.length(); i < size; i++) {
					JSONObject trash = trashes.getJSONObject(i);
					FileData f = CollectionUtil.parseFileData(trash);
					trashList.add(f);
				}

				// A short page also ends paging: with markerCount 50, a page of 49 items sets
				// endReached. With a count of 0 or less this test never fires.
				if (trashList.size() < markerCount)
					endReached = true;

			} catch (JSONException e) {
				if (Logger.isLoggable(Log.ERROR))
					Logger.error("TrashGetListApi", "failed to parse.", e);

				result.code = 101;
			}
		}

		return result;
	}
}
