/*
 * Calls the ExtractFile method of the Fennedex service. On code 0 the response must carry integer
 * SUCCESS and FAIL keys. If either key is missing or not an integer, the result becomes code 101.
 * Other codes pass through unchanged.
 */
package app.cloud.api.request;

import android.util.Log;

import app.api.request.ContentResponseTask;
import app.net.task.ApiResult;
import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseExtractFileApi extends ContentResponseTask {

    public BaseExtractFileApi(String host, String path) {
        super(host, "Fennedex", path, "ExtractFile");
    }

    @Override
    public ApiResult finish(ApiResult prev, JSONObject result) {

        prev = super.finish(prev, result);

        if(prev.code == 0) {
            try {
                int success = result.getInt("SUCCESS");
                int fail = result.getInt("FAIL");

            } catch (JSONException e) {
                if(Logger.isLoggable(Log.ERROR)) {
                    Logger.error(BaseExtractFileApi.class.getSimpleName(), "failed to parse.", e);
                }
                prev.code = 101;
            }
        }

        return prev;
    }
}
