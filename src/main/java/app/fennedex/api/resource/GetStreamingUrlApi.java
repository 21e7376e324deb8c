/*
 * Builds the request body for a streaming-URL lookup of one file. It extends the base class's
 * body, whose constructor received the offset and length, with the disk, file, download URI and
 * token. The optional password is added only when present. It adds no response handling of its
 * own.
 */
package app.fennedex.api.resource;

import android.util.Log;

import app.cloud.api.request.BaseGetStreamingUrlApi;
import app.util2.Logger;
import app.util2.ValidatorUtil;
import e.a.a.a.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStreamingUrlApi extends BaseGetStreamingUrlApi {
    public final String secretToken;
    public final long diskId;
    public final long fileId;
    public final String downloadUri;
    public final String password;

    public GetStreamingUrlApi(final String secretToken,
                                 final long diskId, final long fileId,
                                 final String downloadUri, final String password,
                                 final long offset, final long length) {
        super(AppConfig.getSecretApiUrl(), "resource",
                "GetStreamingUrl", offset, length);
        this.secretToken = secretToken;
        this.diskId = diskId;
        this.fileId = fileId;
        this.downloadUri = downloadUri;
        this.password = password;
    }

    /**
     * 각 요청에 따라서 구현.
     */
    @Override
    public JSONObject buildParams() {
        // Starting from the base class's body keeps whatever keys that body already holds
        // alongside the ones added here.
        final JSONObject body = super.buildParams();
        try {
            body.put("DISK_ID", diskId);
            body.put("FILE_ID", fileId);
            body.put("DOWNLOAD_URI", downloadUri);
            body.put("SECRET_TOKEN", secretToken);

            // 비밀번호가 비어 있지 않으면 추가한다.
            if (!ValidatorUtil.isEmpty(password)) {
                body.put("PASSWORD", password);
            }
            return body;
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("GetStreamingUrlApi", "failed to make body", e);
            }
        }
        // Reached only when a put throws JSONException; callers get null instead of a partial
        // body.
        return null;
    }

}
