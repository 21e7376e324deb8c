/*
 * Sends trashed items to the recycler Delete endpoint and sorts the per-item response into deleted
 * and failed lists. buildParams puts each item's trash id into FOLDER_LIST when subType is 2 and
 * into FILE_LIST otherwise. finish runs after the base class and acts only when its code is 0. It
 * builds an index of the request by trash id so that response entries map back to the original
 * FileData objects. Either response list may be absent.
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

public class DeleteApi extends ContentResponseTask {
	public final List<FileData> trashFiles;
	public ArrayList<FileData> deleted;
	public ArrayList<FileWithCount> failed;

	public DeleteApi(List<FileData> trashFiles) {
		super(AppConfig.getFolderApiUrl(), "Fennedex", "recycler", "Delete");
		this.trashFiles = trashFiles;
	}

	@Override public JSONObject buildParams() {
		JSONObject body = new JSONObject();
		try {
			JSONArray folders = new JSONArray();
			JSONArray files   = new JSONArray();

			for (FileData i : trashFiles) {
				JSONObject j = new JSONObject();
				j.put("TRASH_ID", i.trashId);
				if (i.subType == 2)
					folders.put(j);
				else
					files.put(j);
			}

			body.put("FOLDER_LIST", folders);
			body.put("FILE_LIST",   files);
		} catch (JSONException e) {
			if (Logger.isLoggable(Log.ERROR))
				Logger.error("TrashDeleteApi", "failed to make body", e);

			return null;
		}

		return body;
	}

	@Override public ApiResult finish(ApiResult result, JSONObject json) {
		result = super.finish(result, json);

		if (result.code == 0) {
			deleted = new ArrayList<>();
			failed  = new ArrayList<>();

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
							// Removing the match counts a trash id that repeats in the response
							// only once, in whichever list it appeared in first.
							trashFilesIndex.remove(trashId);
							// RET_CODE 0 means success; any other value is kept with the item as a
							// FileWithCount.
							if (retCode == 0)
								deleted.add(file);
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
								deleted.add(file);
							else
								failed.add(new FileWithCount(file, retCode));
						}
					}
				}
			} catch (JSONException e) {
				if (Logger.isLoggable(Log.ERROR))
					Logger.error("TrashDeleteApi", "failed to parse.", e);

				// Items sorted before the error stay in deleted and failed, and request items with
				// no response entry appear in neither list.
				result.code = 101;
			}
		}

		return result;
	}
}
