/*
 * Reads a check-upload response into public fields that describe an upload the server already
 * knows about. The parent finish runs first and sets the code. These fields are filled only for
 * codes 0, 51200 and 51221. A missing required key changes the result to code 101.
 */
package app.cloud.api.request;

import android.util.Log;

import app.api.request.ContentResponseTask;
import app.net.task.ApiResult;
import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCheckUploadApi extends ContentResponseTask {

    public long parentFolderId;
    public String fileName;
    public String uploadUri;
    public long offset;
    public long fileSize;
    /**
     * 업로드중인 파일의 서버쪽 아이디
     */
    public long fileId;

    public BaseCheckUploadApi(String _host, String service, String rootPath, String method) {
        super(_host, service, rootPath, method);
    }

    @Override
    public ApiResult finish(ApiResult prev, JSONObject result) {

        prev = super.finish(prev, result);

        try {
            // The two nonzero codes are read like success, so their responses still give the
            // resume data.
            if (prev.code == 0 || prev.code == 51200 || prev.code == 51221) {

                parentFolderId = result.getLong("PARENT_FOLDER_ID");
                fileName = result.getString("FILE_NAME");
                uploadUri = result.getString("UPLOAD_URI");
                offset = result.optLong("OFFSET", 0);
                // Here -1 means that size or id is absent. A missing OFFSET gives 0, which resumes
                // from the first byte.
                fileSize = result.optLong("FILE_SIZE", -1);
                fileId = result.optLong("FILE_ID", -1);
            }

        } catch (JSONException e) {
            if(Logger.isLoggable(Log.ERROR)) {
                Logger.error(BaseCheckUploadApi.class.getSimpleName(), "failed to parse.", e);
            }
            prev.code = 101;
        }

        return prev;
    }
}
