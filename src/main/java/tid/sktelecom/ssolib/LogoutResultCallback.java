package tid.sktelecom.ssolib;

import android.text.TextUtils;

import shared.util.text.builder.FloatMath;

import app.sso.auth.JsonUtil;
import app.sso.auth.ResultCode;
import app.sso.auth.SsoLog;
import sso.http.ResultDispatcher;

import tid.sktelecom.ssolib.model.SSOResponse;
import tid.sktelecom.ssolib.model.SSOToken;

/**
 * Handles the logout response. On success it clears local tokens first, then it reports to the
 * caller.
 */
public class LogoutResultCallback implements ResultDispatcher.ResultListener {
    public final LogoutCallback logoutCallback;
    public final long startTime;
    public final SSOToken token;

    public LogoutResultCallback(LogoutCallback logoutCallback, long startTime, SSOToken token) {
        this.logoutCallback = logoutCallback;
        this.startTime = startTime;
        this.token = token;
    }

    @Override
    public void onResult(String originalResult, String headerData) {
        // Clears the requester that LogoutCallback stored as in flight.
        SSOInterface.keyRequest = null;
        // Only an OK reply without an error code is a success. A failed request or a server error
        // code is reported as such, and the stored tokens are kept.
        SSOResponse response = "OK".equals(originalResult) ? JsonUtil.fromJson(headerData, SSOResponse.class) : null;
        if ("SSL_VERIFY_FAIL".equals(originalResult)) {
            SSOInterface.lastResult = ResultCode.COMMON_ERROR_SSL_VERIFY_ERROR;
        } else if (!"OK".equals(originalResult)) {
            SSOInterface.lastResult = ResultCode.COMMON_ERROR_NETWORK_ERROR;
        } else if (response != null && !TextUtils.isEmpty(response.getErrorCode())) {
            SSOInterface.lastResult = ResultCode.COMMON_ERROR_SERVER_RESULT_ERROR;
        } else {
            SSOInterface.lastResult = ResultCode.COMMON_SUCCESS;
            SsoLog.logApiCall("_SSOPER_", "API Call", "success", SSOInterface.packageName, FloatMath.builder("/sso/api/v1/ssologout.do,").append(System.currentTimeMillis() - this.startTime).toString());
        }
        // A successful logout by access token deletes the stored access token. One by SSO token
        // deletes that token instead.
        if (SSOInterface.lastResult == ResultCode.COMMON_SUCCESS && !TextUtils.isEmpty(this.logoutCallback.accessToken)) {
            SSOInterface.getDBHandler(SSOInterface.context).deleteAccessToken(this.logoutCallback.loginId);
        }

        if (SSOInterface.lastResult == ResultCode.COMMON_SUCCESS && this.token != null) {
            SSOInterface.getDBHandler(SSOInterface.context).deleteToken(this.logoutCallback.loginId, this.logoutCallback.localAutoLogin);
            // Outside local auto-login, a sync task also starts with code 2 and the token's login
            // ID.
            if (!this.logoutCallback.localAutoLogin) {
                SSOInterface.getSyncTokenTask(SSOInterface.context).requestSync(Integer.valueOf(2), this.token.getLoginID());
            }
        }

        if (SSOInterface.lastResult != ResultCode.COMMON_SUCCESS) {
            SsoLog.logApiCall("_SSOPER_", "API Call", "fail", SSOInterface.packageName, FloatMath.builder("/sso/api/v1/ssologout.do [").append(SSOInterface.lastResult.code).append("],").append(System.currentTimeMillis() - this.startTime).toString());
        }

        SsoLog.logDebug(FloatMath.builder("logout isClose : ").append(this.logoutCallback.isClose).toString());
        // When isClose is set, the result goes through sendAndReset. Otherwise it goes through
        // sendErrorResult with the caller's context.
        if (this.logoutCallback.isClose) {
            SSOInterface.sendAndReset(this.logoutCallback.callback);
        } else {
            SSOInterface.sendErrorResult(this.logoutCallback.context, this.logoutCallback.callback, SSOInterface.lastResult);
        }

    }

}
