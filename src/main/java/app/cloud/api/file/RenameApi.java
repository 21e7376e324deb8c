/*
 * Renames one file or folder. buildParams sends a single entry in FOLDER_LIST or FILE_LIST,
 * depending on the target's subType. finish reads the first entry of each returned list to decide
 * the outcome. On success, renamed holds a copy of target carrying the name the server returned;
 * otherwise the per-entry code, or 101, replaces the result code.
 */
package app.cloud.api.file;

import android.util.Log;

import app.api.request.ContentResponseTask;
import app.net.task.ApiResult;
import app.util2.Logger;

import com.skt.prod.cloud.model.FileData;

import e.a.a.a.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenameApi extends ContentResponseTask {
	public final long diskId;
	public final FileData target;
	public final String newName;
	public FileData renamed;

	public RenameApi(long diskId, FileData target, String newName) {
		super(AppConfig.getFolderApiUrl(), "Fennedex", "resource", "Rename");
		this.diskId = diskId;
		this.target = target;
		this.newName = newName;
	}

	@Override
	public JSONObject buildParams() {
		JSONObject json = new JSONObject();
		try {
			JSONArray folderList = new JSONArray();
			JSONArray fileList = new JSONArray();
			JSONObject entry = new JSONObject();
			entry.put("DISK_ID", diskId);
			// subType 2 means a folder. The other list is still sent, empty.
			if (target.subType == 2) {
				entry.put("FOLDER_ID", target.folderId);
				entry.put("FOLDER_NAME", newName);
				folderList.put(entry);
			}
			else {
				entry.put("FILE_ID", target.fileId);
				entry.put("FILE_NAME", newName);
				fileList.put(entry);
			}
			json.put("FOLDER_LIST", folderList);
			json.put("FILE_LIST", fileList);
		}
		catch (JSONException e) {
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.error("RenameApi", "failed to make body", e);
			}
			return null;
		}
		return json;
	}

	@Override
	public ApiResult finish(ApiResult result, JSONObject json) {
		result = super.finish(result, json);
		if (result.code == 0) {
			String displayName = null;
			// Any JSONException below is thrown before retCode is assigned, so a parse failure or
			// a missing list always ends with 101.
			int retCode = 101;
			try {
				int folderRetCode = 101;
				if (json.has("FOLDER_LIST")) {
					JSONArray folderList = json.getJSONArray("FOLDER_LIST");
					if (folderList.length() > 0) {
						JSONObject folderEntry = folderList.getJSONObject(0);
						displayName = folderEntry.getString("FOLDER_NAME");
						folderRetCode = folderEntry.getInt("RET_CODE");
					}
				}

				// When FILE_LIST has an entry, its RET_CODE and FILE_NAME take precedence over the
				// folder's. Otherwise the folder's code is used: an empty FILE_LIST with a folder
				// RET_CODE of 0 gives retCode 0.
				if (json.has("FILE_LIST")) {
					JSONArray fileList = json.getJSONArray("FILE_LIST");
					if (fileList.length() > 0) {
						JSONObject fileEntry = fileList.getJSONObject(0);
						displayName = fileEntry.getString("FILE_NAME");
						retCode = fileEntry.getInt("RET_CODE");
					}
					else {
						retCode = folderRetCode;
					}
				}
				else {
					retCode = folderRetCode;
				}
			}
			catch (JSONException e) {
				if (Logger.isLoggable(Log.ERROR)) {
					Logger.error("RenameApi", "failed to parse.", e);
				}
			}

			if (retCode == 0) {
				// A copy of target is made, given the name the server returned, and its
				// defaultType is set to 100.
				renamed = new FileData(target);
				renamed.fileName = displayName;
				if (renamed.defaultType != 100) {
					renamed.defaultType = 100;
				}
			}
			else {
				result.code = retCode;
			}
		}
		return result;
	}
}
