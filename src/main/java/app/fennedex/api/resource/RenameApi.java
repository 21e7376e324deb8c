/*
 * Renames a single file or folder. buildParams puts one entry into either FOLDER_LIST or
 * FILE_LIST. finish reads the first entry the server returns. On a zero RET_CODE it stores a copy
 * of the original FileData, carrying the returned name, in renamedFile. Otherwise it passes the
 * entry's own RET_CODE on as the result code.
 */
package app.fennedex.api.resource;

import android.util.Log;

import com.skt.prod.cloud.model.FileData;

import app.api.request.ContentResponseTask;
import app.net.task.ApiResult;
import app.util2.Logger;
import e.a.a.a.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenameApi extends ContentResponseTask {
	// input
	public final String secretToken;
	public final long diskId;
	public final FileData file;
	public final String newName;

	// output
	public FileData renamedFile;

	/**
	 * 파일/폴더 이름변경
	 * 
	 * @param diskId，
	 *            서버로 부터 할당된 공간의 아이디（DISK_ID）
	 * 
	 * @param  file
	 *            FILE_ID 또는 FOLDER_ID

	 *
	 * @param newName
	 *            변경하고자 하는 이름
	 */
	public RenameApi(final String secretToken, final long diskId,
			final FileData file, final String newName) {
		super(
				AppConfig.getSecretApiUrl(),
				"Fennedex",
				"resource", "Rename");
		this.secretToken = secretToken;
		this.diskId = diskId;
		this.file = file;
		this.newName = newName;
	}

	@Override
	public JSONObject buildParams() {
		final JSONObject body = new JSONObject();
		try {
			final JSONArray folderList = new JSONArray();
			final JSONArray fileList = new JSONArray();
			final JSONObject parseItem = new JSONObject();
			parseItem.put("DISK_ID", diskId);
			// subType 2 marks a folder; the other array is still sent, empty.
			if (file.subType == 2) {
				parseItem.put("FOLDER_ID", file.folderId);
				parseItem.put("FOLDER_NAME", newName);
				folderList.put(parseItem);
			} else {
				parseItem.put("FILE_ID", file.fileId);
				parseItem.put("FILE_NAME", newName);
				fileList.put(parseItem);
			}
			body.put("FOLDER_LIST", folderList);
			body.put("FILE_LIST", fileList);
			body.put("SECRET_TOKEN", secretToken);
			return body;
		} catch (JSONException e) {
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.error("HiddenRenameApi", "failed to make body", e);
			}
		}
		return null;
	}

	@Override
	public ApiResult finish(final ApiResult apiResult, final JSONObject respBody) {
		final ApiResult ret = super.finish(apiResult, respBody);
		if (ret.code == 0) {
			// 첫번째것만 처리 한다.
			String name = null;
			// retCode starts at 101, so a reply with no list entries, or one that fails before
			// RET_CODE is read, ends as failure code 101.
			int retCode = 101;
			try {

                if (respBody.has("FOLDER_LIST")) {
                    final JSONArray folderList = respBody
                            .getJSONArray("FOLDER_LIST");
                    if (folderList.length() > 0) {
                        final JSONObject dataItem = folderList.getJSONObject(0);
                        name = dataItem.getString("FOLDER_NAME");
                        retCode = dataItem.getInt("RET_CODE");
                    }
                }
                // FILE_LIST is read after FOLDER_LIST, so if both hold entries, the file entry's
                // name and code win.
                if (respBody.has("FILE_LIST")) {
                    final JSONArray fileList = respBody
                            .getJSONArray("FILE_LIST");
                    if (fileList.length() > 0) {
                        final JSONObject dataItem = fileList.getJSONObject(0);
                        name = dataItem.getString("FILE_NAME");
                        retCode = dataItem.getInt("RET_CODE");
                    }
                }
				
			} catch (JSONException e) {
			    if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("HiddenRenameApi", "failed to parse.", e);
			    }
				// When retCode is still non-zero, the else branch below replaces this value with
				// retCode.
				ret.code = 101;
			}

			if (retCode == 0) {
				// Only a zero RET_CODE produces renamedFile: a new FileData built from file, with
				// fileName set to the returned name, even for a folder.
				renamedFile = new FileData(file);
				renamedFile.fileName = name;
			} else {
				// 서버에서 RET_CODE 가 여러값이 있을 수 있다. 때문에 세부 사항을 전달한다.
				ret.code = retCode;
			}
		}
		return ret;
	}
}
