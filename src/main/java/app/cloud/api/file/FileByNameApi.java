/*
 * Looks up uploaded files by name. buildParams turns each UploadItem that has folder info into a
 * FILE_LIST entry built from its UploadResult. finish keeps only the returned entries that report
 * success and stores them in files, which stays unassigned when the response code is nonzero or
 * parsing fails.
 */
package app.cloud.api.file;

import android.util.Log;

import app.api.request.ContentResponseTask;
import app.net.task.ApiResult;
import app.transfer.result.UploadResult;
import app.transfer.task.UploadItem;
import app.util2.Logger;

import com.skt.prod.cloud.model.FileData;

import e.a.a.a.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.CollectionUtil;

public class FileByNameApi extends ContentResponseTask {
	public final long diskId;
	public List<UploadItem> entries;
	public ArrayList<FileData> files;

	public FileByNameApi (long diskId, List<UploadItem> entries) {
		super(AppConfig.getFolderApiUrl(), "Fennedex", "resource", "GetFileByName");
		this.diskId = diskId;
		this.entries = entries;
	}

	@Override
	public JSONObject buildParams() {
		JSONObject json = new JSONObject();
		try {
			JSONArray fileList = new JSONArray();
			// Items whose folderInfo is null are skipped, so an empty or fully skipped list still
			// sends an empty FILE_LIST.
			for (UploadItem entry : entries) {
				if (entry.folderInfo == null) {
					continue;
				}

				JSONObject item = new JSONObject();
				item.put("DISK_ID", diskId);
				// Each included item must carry an UploadResult; any other result type throws
				// ClassCastException, which the JSONException catch does not handle.
				item.put("FILE_NAME", ((UploadResult) entry.result).fileName);
				item.put("PARENT_FOLDER_ID", ((UploadResult) entry.result).parentFolderId);
				item.put("OBJECT_URI", ((UploadResult) entry.result).uploadUri);
				// folderInfo's first value is sent as the sort date, and its second value, a
				// boolean, decides CATEGORIZE.
				item.put("SORT_DATE", entry.folderInfo.first);
				boolean isVideo = entry.folderInfo.second;
				JSONObject autoYn = new JSONObject();
				autoYn.put("UPLOAD", entry.autoUpload ? "Y" : "N");
				// CATEGORIZE is only sent for auto uploads. An auto upload flagged as video gives
				// {UPLOAD:Y, CATEGORIZE:Y}, and a manual upload gives just {UPLOAD:N}.
				if (entry.autoUpload) {
					autoYn.put("CATEGORIZE", isVideo ? "Y" : "N");
				}
				item.put("AUTO_YN", autoYn);
				fileList.put(item);
			}

			json.put("FILE_LIST", fileList);
		}
		catch (JSONException e) {
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.error("GetFileByNameApi", "failed to make body", e);
			}
			return null;
		}
		return json;
	}

	// fileName으로 파일 조회
	@Override
	public ApiResult finish(ApiResult result, JSONObject json) {
		result = super.finish(result, json);

		if (result.code == 0) {
			ArrayList<FileData> files = new ArrayList<>();
			try {
				JSONArray fileList = json.getJSONArray("FILE_LIST");
				final int count = fileList.length();
				for (int i = 0; i < count; i++) {
					JSONObject object = fileList.getJSONObject(i);
					// Entries are kept only when both RET_CODE and FILE_STATUS are 0, so files can
					// hold fewer entries than were requested.
					if (object.getInt("RET_CODE") == 0 && object.getInt("FILE_STATUS") == 0) {
						FileData file = CollectionUtil.parseFile(1, object, object.getLong("PARENT_FOLDER_ID"));
						files.add(file);
					}
				}
				// Assigned only after the whole list parses, so a failure partway leaves the
				// earlier value of files in place.
				this.files = files;
			}
			catch (JSONException e) {
				if (Logger.isLoggable(Log.ERROR)) {
					Logger.error("GetFileByNameApi", "failed to parse.", e);
				}
				result.code = 101;
			}
		}
		return result;
	}
}
