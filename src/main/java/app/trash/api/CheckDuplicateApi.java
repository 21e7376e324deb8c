/*
 * Asks the recycler CheckDuplicate endpoint about name clashes for trashed items at their target
 * parent folders, and also flags clashes inside the request itself. buildParams splits the given
 * items into folder and file lists, each entry holding a trash id and a target parent id. finish
 * runs after the base class has handled the response, and fills duplicates only when the result
 * code is 0; otherwise duplicates stays null. Local and server clashes are merged by trash id.
 */
package app.trash.api;

import android.util.Log;

import app.cloud.files.CloudEntry;
import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.net.task.ApiResult;
import app.util2.Logger;
import com.skt.prod.cloud.model.FileData;
import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckDuplicateApi extends ContentResponseTask {
	public final List<FileData> trashFiles;
	public ArrayList<CloudEntry> duplicates;

	public CheckDuplicateApi(List<FileData> trashFiles) {
		super(AppConfig.getFolderApiUrl(), "Fennedex", "recycler", "CheckDuplicate");
		this.trashFiles = trashFiles;
	}

	@Override public JSONObject buildParams() {
		JSONObject body = new JSONObject();
		try {
			JSONArray folders = new JSONArray();
			JSONArray files = new JSONArray();

			for (FileData i : trashFiles) {
				JSONObject j = new JSONObject();
				j.put("TRASH_ID", i.trashId);
				j.put("TARGET_PARENT_FOLDER_ID", i.parentFolderId);
				// subType 2 items go to FOLDER_LIST; every other subType value goes to FILE_LIST.
				if (i.subType == 2)
					folders.put(j);
				else
					files.put(j);
			}

			body.put("FOLDER_LIST", folders);
			body.put("FILE_LIST", files);
		} catch (JSONException e) {
			if (Logger.isLoggable(Log.ERROR))
				Logger.error("TrashCheckDuplicateApi", "failed to make body", e);

			return null;
		}

		return body;
	}

	@Override public ApiResult finish(ApiResult result, JSONObject json) {
		result = super.finish(result, json);

		if (result.code == 0) {
			duplicates = new ArrayList<>();

			// Keyed by trash id, so a server entry for an item overwrites its local one, and
			// valueAt later walks the entries in ascending trash id order.
			LongSparseArray<CloudEntry> duplicateIndex = new LongSparseArray<>(10);
			HashSet<String> brokerSet = new HashSet<>();

			// items sharing parent, type and name with an earlier item of the request are duplicates
			for (FileData i : trashFiles) {
				// Parent 7, subType 2 and name "a" give "7_2_a"; the first item with a key is
				// kept, and only later items with the same key are marked.
				String brokerKey = "" + i.parentFolderId + "_" + i.subType + "_" + i.fileName;
				if (brokerSet.contains(brokerKey))
					if (i.subType == 2)
						duplicateIndex.put(i.trashId, new CloudEntry(i, i.fileName, false));
					else
						duplicateIndex.put(i.trashId, new CloudEntry(i, i.fileName, true));
				else
					brokerSet.add(brokerKey);
			}

			try {
				JSONArray folders = json.getJSONArray("FOLDER_LIST");
				for (int i = 0, size = folders.length(); i < size; i++) {
					JSONObject o = folders.getJSONObject(i);
					CloudEntry a = parseItem(o);
					// When parseItem returns null the put is skipped, so a local duplicate with
					// the same trash id stays in the index.
					if (a != null) duplicateIndex.put(o.getLong("TRASH_ID"), a);
				}

				JSONArray files = json.getJSONArray("FILE_LIST");
				for (int i = 0, size = files.length(); i < size; i++) {
					JSONObject o = files.getJSONObject(i);
					CloudEntry a = parseItem(o);
					if (a != null) duplicateIndex.put(o.getLong("TRASH_ID"), a);
				}
			} catch (JSONException e) {
				if (Logger.isLoggable(Log.ERROR))
					Logger.error("TrashCheckDuplicateApi", "failed to parse.", e);

				// Entries parsed before the error are still copied into duplicates below, and code
				// 101 marks the failure.
				result.code = 101;
			}

			for (int i = 0, size = duplicateIndex.size(); i < size; i++) {
				CloudEntry d = duplicateIndex.valueAt(i);
				if (d != null)
					duplicates.add(d);
			}
		}

		return result;
	}

	public static CloudEntry parseItem(JSONObject o) throws JSONException {
		// Only RET_CODE 51300 (read with FOLDER_NAME) and 51200 (read with FILE_NAME) produce an
		// entry, with the same false-for-folder and true-for-file flag as the local path; any
		// other code returns null.
		int retCode = o.getInt("RET_CODE");
		if (retCode == 51300)
			return new CloudEntry(null, o.getString("FOLDER_NAME"), false);
		else if (retCode == 51200)
			return new CloudEntry(null, o.getString("FILE_NAME"), true);
		else
			return null;
	}
}
