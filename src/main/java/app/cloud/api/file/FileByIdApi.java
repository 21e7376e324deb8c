/*
 * Asks the folder API for one folder by disk and folder id. buildParams supplies the request body,
 * and finish runs on the response: when the code is 0 it parses the JSON into the public file
 * field.
 */
package app.cloud.api.file;

import android.util.Log;

import app.api.request.ContentResponseTask;
import app.net.task.ApiResult;
import app.util2.Logger;

import com.skt.prod.cloud.model.FileData;

import e.a.a.a.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.CollectionUtil;

public class FileByIdApi extends ContentResponseTask {
	public final long diskId;
	public final long folderId;
	public FileData file;

	public FileByIdApi (long diskId, long folderId) {
		super(AppConfig.getFolderApiUrl(), "Fennedex", "resource", "GetFolderById");
		this.diskId = diskId;
		this.folderId = folderId;
	}

	@Override
	public JSONObject buildParams() {
		JSONObject json = new JSONObject();
		try {
			json.put("DISK_ID", diskId);
			json.put("FOLDER_ID", folderId);
		}
		catch (JSONException e) {
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.error("GetFileByIdApi", "failed to make body", e);
			}
			// Returns null instead of a partly built body when JSON building fails.
			return null;
		}
		return json;
	}

	// FolderId로 폴더 정보 가져오기
	@Override
	public ApiResult finish(ApiResult result, JSONObject json) {
		ApiResult finished = super.finish(result, json);

		// 전달받은 result의 코드를 확인하고 갱신한다
		if (result.code == 0) {
			try {
				// The response's own PARENT_FOLDER_ID is passed as the parent id, so a response
				// without that key throws and ends in the catch below.
				file = CollectionUtil.parseEntry(1, json, json.getLong("PARENT_FOLDER_ID"));
			}
			catch (JSONException e) {
				if (Logger.isLoggable(Log.ERROR)) {
					Logger.error("GetFileByIdApi", "failed to parse.", e);
				}
				// 101 is the code used across these requests for a response that could not be
				// parsed.
				result.code = 101;
			}
		}
		return finished;
	}
}
