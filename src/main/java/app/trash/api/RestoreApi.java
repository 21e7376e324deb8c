/*
 * Asks the recycler Restore endpoint to put trashed items back into their target parent folders,
 * then sorts the per-item response into restored and failed lists. buildParams sends each item's
 * trash id, its parent id and one overwrite flag shared by the whole batch, split into folder and
 * file lists by subType 2. finish runs after the base class reports code 0 and matches response
 * entries to request items by trash id.
 */
package app.trash.api;

import android.util.Log;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.content.model.FileWithCount;
import app.net.task.ApiResult;
import app.util2.Logger;
import com.skt.prod.cloud.model.FileData;
import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestoreApi extends ContentResponseTask {
	public final List<FileData> trashFiles;
	public final boolean overwrite;
	public ArrayList<FileData> restored;
	public ArrayList<FileWithCount> failed;

	public RestoreApi(List<FileData> trashFiles, boolean overwrite) {
		super(AppConfig.getFolderApiUrl(), "Fennedex", "recycler", "Restore");
		this.trashFiles = trashFiles;
		this.overwrite = overwrite;
	}

	@Override public JSONObject buildParams() {
		JSONObject body = new JSONObject();
		try {
			JSONArray folders = new JSONArray();
			JSONArray files   = new JSONArray();

			for (FileData i : trashFiles) {
				JSONObject j = new JSONObject();
				j.put("TRASH_ID", i.trashId);
				j.put("TARGET_PARENT_FOLDER_ID", i.parentFolderId);
				// Every item in one request gets the same Y or N, so items that need different
				// overwrite choices must go in separate RestoreApi calls.
				j.put("OVERWRITE_YN", overwrite ? "Y" : "N");

				if (i.subType == 2)
					folders.put(j);
				else
					files.put(j);
			}

			body.put("FOLDER_LIST", folders);
			body.put("FILE_LIST",   files);
		} catch (JSONException e) {
			if (Logger.isLoggable(Log.ERROR))
				Logger.error("TrashRestoreApi", "failed to make body", e);

			return null;
		}

		return body;
	}

	@Override public ApiResult finish(ApiResult result, JSONObject json) {
		result = super.finish(result, json);

		if (result.code == 0) {
			restored = new ArrayList<>();
			failed   = new ArrayList<>();

			// If the request holds a trash id twice, the index keeps only the last FileData with
			// that id.
			LongSparseArray<FileData> trashFilesIndex = new LongSparseArray<>(10);
			for (FileData i : trashFiles)
				trashFilesIndex.put(i.trashId, i);

			try {
				if (json.has("FOLDER_LIST")) {
					JSONArray folders = json.getJSONArray("FOLDER_LIST");
					for (int i = 0, size = folders.length(); i < size; i++) {
						JSONObject o = folders.getJSONObject(i);
						int retCode = o.getInt("RET_CODE");
						long trashId = o.getLong("TRASH_ID");
						// Response ids that are not in the request, or that have already been
						// matched, give null and are skipped.
						FileData file = trashFilesIndex.get(trashId);
						// check mismatch
						if (file != null) {
							// Removing the match keeps a repeated response id from landing in both
							// restored and failed.
							trashFilesIndex.remove(trashId);
							// RET_CODE 0 means restored; any other code is kept with the item as a
							// FileWithCount.
							if (retCode == 0)
								restored.add(file);
							else
								failed.add(new FileWithCount(file, retCode));
						}
					}
				}

				if (json.has("FILE_LIST")) {
					JSONArray files = json.getJSONArray("FILE_LIST");
					for (int i = 0, size = files.length(); i < size; i++) {
						JSONObject o = files.getJSONObject(i);
						int retCode = o.getInt("RET_CODE");
						long trashId = o.getLong("TRASH_ID");
						FileData file = trashFilesIndex.get(trashId);
						// check mismatch
						if (file != null) {
							trashFilesIndex.remove(trashId);
							if (retCode == 0)
								restored.add(file);
							else
								failed.add(new FileWithCount(file, retCode));
						}
					}
				}
			} catch (JSONException e) {
				if (Logger.isLoggable(Log.ERROR))
					Logger.error("TrashRestoreApi", "failed to parse.", e);

				// Items sorted before the error stay in their lists, and request items with no
				// response entry appear in neither list.
				result.code = 101;
			}
		}

		return result;
	}
}
