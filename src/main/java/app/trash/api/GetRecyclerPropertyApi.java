/*
 * Reads a disk's recycler auto-deletion cycle from the GetRecyclerProperty endpoint by disk id.
 * After finish returns code 0, autoDeletionCycle holds the raw number from the response; it isn't
 * mapped to an AutoDeletionCycle value here.
 */
package app.trash.api;

import android.util.Log;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.net.task.ApiResult;
import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRecyclerPropertyApi extends ContentResponseTask {
	public final long diskId;
	public long autoDeletionCycle;

	public GetRecyclerPropertyApi(long diskId) {
		super(AppConfig.getFolderApiUrl(), "Fennedex", "recycler", "GetRecyclerProperty");
		this.diskId = diskId;
	}

	@Override public JSONObject buildParams() {
		JSONObject body = new JSONObject();
		try {
			body.put("DISK_ID", diskId);
		} catch (JSONException e) {
			if (Logger.isLoggable(Log.ERROR))
				Logger.error("TrashGetPropertyApi", "failed to make body", e);

			return null;
		}

		return body;
	}

	@Override public ApiResult finish(ApiResult result, JSONObject json) {
		result = super.finish(result, json);

		if (result.code == 0) {
			try {
				autoDeletionCycle = json.getLong("AUTO_DELETION_CYCLE");
			} catch (JSONException e) {

				if (Logger.isLoggable(Log.ERROR))
					Logger.error("TrashGetPropertyApi", "failed to parse.", e);

				// When the field is missing or not numeric, autoDeletionCycle keeps its default of
				// 0, so callers must check for code 101 before using it.
				result.code = 101;
			}
		}

		return result;
	}
}
