/*
 * Builds a streaming-URL request for one file. The base class receives the folder API URL,
 * "resource", "GetStreamingUrl" and the byte range. buildParams adds the disk, file and download
 * URI to the body the base produced.
 */
package app.cloud.api.file;

import android.util.Log;

import app.cloud.api.request.BaseGetStreamingUrlApi;
import app.util2.Logger;
import app.util2.ValidatorUtil;

import e.a.a.a.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamingUrlApi extends BaseGetStreamingUrlApi {
	public final long diskId;
	public final long fileId;
	public final String password;
	public final String downloadUri;

	public StreamingUrlApi(long diskId, long fileId, String uri, String password, long start, long length) {
		super(AppConfig.getFolderApiUrl(), "resource", "GetStreamingUrl",start, length);

		this.diskId = diskId;
		this.fileId = fileId;
		this.downloadUri = uri;
		this.password = password;
	}

	@Override
	public JSONObject buildParams() {
		// Extends the base body, so it depends on super.buildParams returning a non-null object.
		JSONObject json = super.buildParams();

		try {
			json.put("DISK_ID", diskId);
			json.put("FILE_ID", fileId);
			json.put("DOWNLOAD_URI", downloadUri);

			// PASSWORD is sent only when ValidatorUtil.isEmpty reports the password as not empty.
			if (!ValidatorUtil.isEmpty(password)) {
				json.put("PASSWORD", password);
			}
		}
		catch (JSONException e) {
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.error("GetStreamingUrlApi", "failed to make body", e);
			}
			return null;
		}
		return json;
	}


}
