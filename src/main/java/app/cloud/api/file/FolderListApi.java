/*
 * Fetches one page of a folder's contents. buildParams sends the disk, the folder, optional paging
 * markers and sort settings. finish creates files, fills it with folders and files, sets hasMore
 * and records the folder name. parseFolders and parseFiles both append to files, so they depend on
 * finish creating the list first; with files null they throw.
 */
package app.cloud.api.file;

import android.util.Log;

import app.api.request.ContentResponseTask;
import app.content.model.SortField;
import app.content.model.SortOrder;
import app.net.task.ApiResult;
import app.util2.Logger;

import com.skt.prod.cloud.model.FileData;

import e.a.a.a.config.AppConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.CollectionUtil;

public class FolderListApi extends ContentResponseTask {
	public final long diskId;
	public final long folderId;
	public final int markerStart;
	public final int markerCount;
	public final SortField sortKey;
	public final SortOrder order;
	public ArrayList<FileData> files;
	public boolean hasMore;
	/** 조회한 폴더 이름 */
	public String folderName;

	public FolderListApi (long diskId, long folderId, int markerStart, int markerCount, SortField sortKey, SortOrder order) {
		super(AppConfig.getFolderApiUrl(), "Fennedex", "resource", "GetList");
		this.diskId = diskId;
		this.folderId = folderId;
		this.markerStart = markerStart;
		this.markerCount = markerCount;
		this.sortKey = sortKey;
		this.order = order;
	}

	@Override
	public JSONObject buildParams() {
		JSONObject json = new JSONObject();
		try {
			json.put("DISK_ID", diskId);
			json.put("FOLDER_ID", folderId);
			// Paging markers are sent only for a start of 0 or more and a count above 0. For
			// example, (-1, 50) or (0, 0) omit both keys.
			if (markerStart > -1 && markerCount > 0) {
				json.put("MARKER_START", markerStart);
				json.put("MARKER_COUNT", markerCount);
			}
			// sortKey and order must be non-null; their code values are sent as SORT and ORDER.
			json.put("SORT", sortKey.code);
			json.put("ORDER", order.code);
		}
		catch (JSONException e) {
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.error("GetListApi", "failed to make body", e);
			}
			return null;
		}
		return json;
	}

	public final void parseFolders(JSONObject json) throws JSONException {
		JSONArray folderList = json.getJSONArray("FOLDER_LIST");
		final int n = folderList.length();
		for (int i = 0; i < n; i++) {
			// Every folder in the page is given this request's folderId as its parent.
			FileData file = CollectionUtil.parseEntry(1, folderList.getJSONObject(i),	folderId);
			files.add(file);
		}
	}

	public final void parseFiles(JSONObject json) throws JSONException {
		JSONArray fileList = json.getJSONArray("FILE_LIST");
		final int n = fileList.length();
		for (int i = 0; i < n; i++) {
			FileData file = CollectionUtil.parseFile(1, fileList.getJSONObject(i), folderId);
			files.add(file);
		}
	}

	@Override
	public ApiResult finish(ApiResult result, JSONObject json) {
		result = super.finish(result, json);

		if (result.code == 0) {
			files = new ArrayList<>();
			try {
				// A MARKER_START of 0 in the response sets hasMore. Nothing in finish sets hasMore
				// back to false.
				long startFile = json.getLong("MARKER_START");
				if (startFile == 0) {
					hasMore = true;
				}

				// PRIORITY 0 puts folders before files in files; any other value puts files first.
				int priority = json.getInt("PRIORITY");
				if (priority == 0) {
					parseFolders(json);
					parseFiles(json);
				}
				else {
					parseFiles(json);
					parseFolders(json);
				}
				folderName = json.getString("FOLDER_NAME");

				// Also true when fewer entries came back than were asked for. With markerCount 50
				// and 30 entries parsed, hasMore becomes true. With markerCount 0, the size is
				// never below it.
				if (files.size() < markerCount) {
					hasMore = true;
				}
			}
			catch (JSONException e) {
				if (Logger.isLoggable(Log.ERROR)) {
					Logger.error("GetListApi", "failed to parse.", e);
				}
				result.code = 101;
			}
		}
		return result;
	}
}
