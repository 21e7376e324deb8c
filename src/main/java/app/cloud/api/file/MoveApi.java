/*
 * Moves files and folders on one disk into a target folder. buildParams splits the items into
 * folder and file entries, each carrying the disk id and the overwrite flag. finish hands the
 * original items and the response to FileListParser and stores its pair in result2. result2 stays
 * unset on a nonzero code or a parse failure.
 */
package app.cloud.api.file;

import android.util.Log;
import android.util.Pair;

import app.api.request.ContentResponseTask;
import app.cloud.api.FileListParser;
import app.content.model.FileWithCount;
import app.net.task.ApiResult;
import app.util2.Logger;

import com.skt.prod.cloud.model.FileData;

import e.a.a.a.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.CollectionUtil;

public class MoveApi extends ContentResponseTask {
	public final long diskId;
	public final long targetFolderId;
	public final List<FileData> items;
	public final boolean overwrite;
	public Pair<ArrayList<FileData>, ArrayList<FileWithCount>> result2;

	public MoveApi(long diskId, List<FileData> items, long targetFolderId, boolean overwrite) {
		super(AppConfig.getFolderApiUrl(), "Fennedex", "resource", "Move");
		this.diskId = diskId;
		this.items = items;
		this.targetFolderId = targetFolderId;
		this.overwrite = overwrite;
	}

	@Override
	public JSONObject buildParams() {
		JSONObject json = new JSONObject();
		try {
			JSONArray folderList = new JSONArray();
			JSONArray fileList = new JSONArray();
			for (FileData item : items) {
				JSONObject entry = new JSONObject();
				entry.put("DISK_ID", diskId);
				entry.put("OVERWRITE_YN", overwrite ? "Y" : "N");
				// subType 2 marks a folder, which is sent by folderId. Every other subType is sent
				// as a file by fileId.
				if (item.subType == 2) {
					entry.put("FOLDER_ID", item.folderId);
					folderList.put(entry);
				}
				else {
					entry.put("FILE_ID", item.fileId);
					fileList.put(entry);
				}
			}
			// Both lists are always sent, even when one is empty.
			json.put("FOLDER_LIST", folderList);
			json.put("FILE_LIST", fileList);
			json.put("TARGET_PARENT_FOLDER_ID", targetFolderId);
		}
		catch (JSONException e) {
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.error("MoveApi", "failed to make body", e);
			}
			return null;
		}
		return json;
	}

	@Override
	public ApiResult finish(ApiResult result, JSONObject json) {
		result = super.finish(result, json);

		if (result.code == 0) {
			try {
				// result2 is assigned only when the parser returns without throwing a
				// JSONException.
				result2 = FileListParser.parseFileDataResponse(CollectionUtil.toPair(items), json);
			}
			catch (JSONException e) {
				if (Logger.isLoggable(Log.ERROR)) {
					Logger.error("MoveApi", "failed to parse.", e);
				}
				result.code = 101;
			}
		}
		return result;
	}
}
