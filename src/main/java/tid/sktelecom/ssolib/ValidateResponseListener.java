/*
 * Handles the server reply to the validate request sent by ValidateFlow, and always ends by
 * calling sendAndReset on the flow's callback. An OK reply is parsed into an SSOResponse. A server
 * error code becomes SERVER_RESULT_ERROR, with the code added to the channel data. A normal reply
 * adds validate_yn and, when that is "N", deletes the stored credential. Network-level outcomes
 * map to SSL or network errors, and each failure is logged with its code and the time elapsed
 * since flow.startTime.
 */
package tid.sktelecom.ssolib;

import android.text.TextUtils;

import app.sso.auth.AppLog;
import app.sso.auth.JsonUtil;
import app.sso.auth.ResultCode;

import sso.http.ResultDispatcher;

import tid.sktelecom.ssolib.model.SSOResponse;

public class ValidateResponseListener implements ResultDispatcher.ResultListener  {

    public ValidateResponseListener(ValidateFlow validateFlow, final String accessToken) {
        this.flow = validateFlow;
        this.accessToken = accessToken;
    }

    public final ValidateFlow flow;
    public final String accessToken;

    @Override
    public void onResult(String result, String data) {
        if ("OK".equals(result)) {
            AppLog.logApiCall("_SSOPER_", "API Call", "success", SSOInterface.packageName, "/sso/api/v1/ssovalidate.do," + (System.currentTimeMillis() - flow.startTime));
            // A null or empty body counts as a type error, not a parse error.
            if (data == null || "".equals(data)) {
                SSOInterface.lastResult = ResultCode.COMMON_ERROR_RESULT_TYPE_ERROR;
            }
            else {
                try {
                    SSOResponse ssoResponse = JsonUtil.fromJson(data, SSOResponse.class);
                    if (ssoResponse == null) {
                        AppLog.logError("response is null.");
                        SSOInterface.lastResult = ResultCode.COMMON_ERROR_JSON_PARSE;
                    }
                    else if (ssoResponse.getErrorCode() != null && !"".equals(ssoResponse.getErrorCode())) {
                        SSOInterface.lastResult = ResultCode.COMMON_ERROR_SERVER_RESULT_ERROR;

                        // error and error_description are added to the channel data, so the caller
                        // finds them in extraResult alongside the server's own fields.
                        ssoResponse.getChannelData().put("error", ssoResponse.getErrorCode());
                        ssoResponse.getChannelData().put("error_description", ssoResponse.getErrorDescription());

                        SSOInterface.extraResult = ssoResponse.getChannelData();
                    }
                    else {
                        ssoResponse.getChannelData().put("validate_yn", ssoResponse.getValidateYN());

                        if ("N".equalsIgnoreCase(ssoResponse.getValidateYN())) {
                            // This flag comes from the reply's token set, not from
                            // flow.localAutoLogin, and it picks which stored SSO token is deleted.
                            boolean localAutoLogin = "Y".equalsIgnoreCase(ssoResponse.getSSOTokenSet().getLocalAutoLoginYN());

                            // An empty accessToken means the SSO token was sent, so that token is
                            // deleted and, unless it is a local auto login token, requestSync is
                            // called with 2 and the token id; otherwise only the access token for
                            // tokenId is removed.
                            if (TextUtils.isEmpty(accessToken)) {
                                SSOInterface.getDBHandler(SSOInterface.context).deleteToken(flow.tokenId, localAutoLogin);

                                if (!localAutoLogin) {
                                    SSOInterface.getSyncTokenTask(SSOInterface.context).requestSync(2, flow.tokenId);
                                }
                            }
                            else {
                                String logMessage = "deleteAccessTokenById : " + flow.tokenId;
                                AppLog.logInternal(AppLog.LogLevel.DEBUG, "_SSOLib_", logMessage);

                                SSOInterface.getDBHandler(SSOInterface.context).deleteAccessToken(flow.tokenId);
                            }
                        }

                        // An invalid token still ends as success; the caller tells the difference
                        // by reading validate_yn from extraResult.
                        SSOInterface.lastResult = ResultCode.COMMON_SUCCESS;
                        SSOInterface.extraResult = ssoResponse.getChannelData();

                        if (ssoResponse.getVisibleType() != null) {
                            flow.prefs.putEncrypted("PREF_VISIBLE_TYPE", ssoResponse.getVisibleType());
                        }
                    }
                }
                catch (Exception e) {
                    // Any exception thrown while parsing or handling the reply is reported as
                    // JSON_PARSE.
                    AppLog.logError(e.getMessage());
                    SSOInterface.lastResult = ResultCode.COMMON_ERROR_JSON_PARSE;
                }
            }
        }
        else if ("SSL_VERIFY_FAIL".equals(result)) {
            SSOInterface.lastResult = ResultCode.COMMON_ERROR_SSL_VERIFY_ERROR;
        }
        else {
            SSOInterface.lastResult = ResultCode.COMMON_ERROR_NETWORK_ERROR;
        }

        if (SSOInterface.lastResult != ResultCode.COMMON_SUCCESS) {
            AppLog.logApiCall("_SSOPER_", "API Call", "fail", SSOInterface.packageName,
                    "/sso/api/v1/ssovalidate.do [" + SSOInterface.lastResult.code + "]," + (System.currentTimeMillis() - flow.startTime));
        }

        SSOInterface.sendAndReset(flow.callback);
    }
}
