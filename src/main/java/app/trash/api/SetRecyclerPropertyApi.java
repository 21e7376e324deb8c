/*
 * Sends a disk's auto-deletion cycle to the SetRecyclerProperty endpoint as the enum's day count.
 * Only the request body is built here; the response is handled by the base class.
 */
package app.trash.api;

import android.util.Log;

import app.cloud.files.api.AutoDeletionCycle;
import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SetRecyclerPropertyApi extends ContentResponseTask {
	public final long diskId;
	public final AutoDeletionCycle cycle;

	public SetRecyclerPropertyApi(long diskId, AutoDeletionCycle cycle) {
		super(AppConfig.getFolderApiUrl(), "Fennedex", "recycler", "SetRecyclerProperty");
		this.diskId = diskId;
		this.cycle  = cycle;
	}

	@Override public JSONObject buildParams() {
		JSONObject body = new JSONObject();
		try {
			body.put("DISK_ID", diskId);
			// AFTER_10_DAYS sends 10, NEVER sends 0 and NONE sends -1. A null cycle throws
			// NullPointerException, which the JSONException catch does not handle.
			body.put("AUTO_DELETION_CYCLE", cycle.days);
		} catch (JSONException e) {
			if (Logger.isLoggable(Log.ERROR))
				Logger.error("TrashSetPropertyApi", "failed to make body", e);

			return null;
		}

		return body;
	}
}
