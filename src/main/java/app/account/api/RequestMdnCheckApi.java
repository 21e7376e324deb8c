/*
 * Asks the server to send an SMS check code to the given phone number. It keeps either the request
 * id needed to verify the code later or how long to wait before asking again. Unlike the config
 * calls, finish also reads the body when the result code is 16032.
 */
package app.account.api;

import android.util.Log;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.net.task.ApiResult;
import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestMdnCheckApi extends ContentResponseTask {
    public final String mdn;

    public long smsCheckReqId;
    public long requestAvailableAfter;

    public RequestMdnCheckApi(String mdn) {
        super(AppConfig.getUserApiUrl(), "Fennedex", "user", "RequestMdnCheck");
        this.mdn = mdn;
    }


    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();

        try {
            body.put("MDN", mdn);
            // FORCE_YN, RULE and FORMAT are fixed for every request; only MDN varies.
            body.put("FORCE_YN", "Y");
            body.put("RULE", "sixcode");
            body.put("FORMAT", "AOS_PRO");
            return body;

        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("RequestMdnCheckApi", "failed to make body", e);
            }
        }

        return null;
    }

    @Override
    public ApiResult finish(ApiResult apiResult, JSONObject jResult) {
        apiResult = super.finish(apiResult, jResult);

        try {
            if (apiResult.code == 0) {
                smsCheckReqId = jResult.getLong("SMS_CHECK_REQ_ID");
                // Zero here marks that no waiting time applies.
                requestAvailableAfter = 0;

            } else if (apiResult.code == 16032) {
                if (jResult != null) {
                    // smsCheckReqId is set to -1 so a caller can tell that no request id was
                    // issued.
                    smsCheckReqId = -1;
                    requestAvailableAfter = jResult.getLong("REQUEST_AVAILABLE_AFTER");

                } else {
                    // 응답 파싱 실패
                    apiResult.code = 101;
                }
            }
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("RequestMdnCheckApi", "failed to parse.", e);
            }

            apiResult.code = 101;
        }

        // For any other nonzero code, both output fields keep their previous values.
        return apiResult;
    }
}
