/*
 * Handles the server's reply to the SSO login call and ends the login flow that a LoginCallback
 * began. A transport failure is retried once through loginWithUserId with retry set. A second
 * failure is reported as a network error, and an SSL failure is reported as such. On success, the
 * response JSON is parsed and the SSO token is decrypted with the AES key sent in the request. The
 * token and its session data are then saved locally and, unless the login is local-auto, queued
 * for sync. Server error codes may delete the stored token or restart login in a WebView; all
 * other outcomes go to the caller through SSOInterface.sendAndReset with lastResult and
 * extraResult set.
 */
package tid.sktelecom.ssolib;

import app.sso.auth.AesCipher;
import app.sso.auth.DeviceInfo2;
import app.sso.auth.JsonUtil;
import app.sso.auth.ResultCode;
import app.sso.auth.SsoConfig;
import app.sso.auth.SsoLog;
import sso.http.ResultDispatcher;

import java.text.ParseException;

import tid.sktelecom.ssolib.model.LoginWithUserIdParam;
import tid.sktelecom.ssolib.model.LoginWithWebviewParam;
import tid.sktelecom.ssolib.model.SSOResponse;

/**
 * The callback carries the original request parameters, so a retry or a WebView fallback can be
 * built from them.
 */
public class SsoLoginListener implements ResultDispatcher.ResultListener {
    /**
     * Request start time, used only to report elapsed milliseconds in the API-call log.
     */
    public final long startTime;
    /**
     * Same AES key that encrypted the request, needed to decrypt the returned SSO token.
     */
    public final String aesKey;
    public final LoginCallback loginCallback;

    public SsoLoginListener(LoginCallback loginCallback, String aesKey, long startTime) {
        this.loginCallback = loginCallback;
        this.aesKey = aesKey;
        this.startTime = startTime;
    }

    @Override
    public void onResult(String resultCode, String result) {
        ResultCode resultCode2;
        String ssoToken = null;
        if (!"OK".equals(resultCode)) {
            if ("SSL_VERIFY_FAIL".equals(resultCode)) {
                resultCode2 = ResultCode.COMMON_ERROR_SSL_VERIFY_ERROR;
            } else if (!loginCallback.retry) {
                LoginWithUserIdParam loginWithUserIdParam = new LoginWithUserIdParam();
                loginWithUserIdParam.setSsoLoginID(loginCallback.loginId);
                loginWithUserIdParam.setServiceType(loginCallback.serviceType);
                loginWithUserIdParam.setMergeLoginID(loginCallback.mergeLoginId);
                loginWithUserIdParam.setRetry(true);
                loginWithUserIdParam.setWidget(loginCallback.widget);
                loginWithUserIdParam.setShowLoadingPopup(loginCallback.showLoadingPopup);
                loginWithUserIdParam.setLocalAutoLogin(loginCallback.localAutoLogin);
                loginWithUserIdParam.setBackground(loginCallback.background);
                loginWithUserIdParam.setLinkChannelID(loginCallback.linkChannelId);
                loginWithUserIdParam.setLinkChannelName(loginCallback.linkChannelName);
                loginWithUserIdParam.setLinkIsRealName(loginCallback.linkIsRealName);
                loginWithUserIdParam.setMultiAppLinkCode(loginCallback.multiAppLinkCode);
                loginWithUserIdParam.setLinkIsAgreeProcess(loginCallback.linkIsAgreeProcess);
                // The new login call now owns the callback, so this path returns before the final
                // send.
                SSOInterface.lastResult = loginCallback.ssoInterface.loginWithUserId(loginCallback.paramMap, loginWithUserIdParam, loginCallback.token, loginCallback.callback);
                return;
            } else {
                resultCode2 = ResultCode.COMMON_ERROR_NETWORK_ERROR;
            }
            SSOInterface.lastResult = resultCode2;
        } else if (result == null || "".equals(result)) {
            SSOInterface.lastResult = ResultCode.COMMON_ERROR_RESULT_TYPE_ERROR;
        } else {
            SSOResponse ssoResponse2 = JsonUtil.fromJson(result, SSOResponse.class);
            // If parsing fails, the next check turns the result into
            // COMMON_ERROR_RESULT_TYPE_ERROR.
            if (ssoResponse2 == null) {
                SSOInterface.lastResult = ResultCode.COMMON_ERROR_JSON_PARSE;
            }
            // This branch goes on only if SSOInterface.lastResult is still COMMON_SUCCESS on
            // entry.
            if (SSOInterface.lastResult != ResultCode.COMMON_SUCCESS || ssoResponse2 == null) {
                SSOInterface.lastResult = ResultCode.COMMON_ERROR_RESULT_TYPE_ERROR;
            } else if (ssoResponse2.getErrorCode() == null || "".equals(ssoResponse2.getErrorCode())) {
                try {
                    // If decryption fails, lastResult becomes COMMON_ERROR_DECRYPT_FAIL. That
                    // skips every save below, but a visible type is still stored.
                    ssoToken = new AesCipher(aesKey).decrypt(ssoResponse2.getSSOTokenSet().getSSOToken());
                } catch (Exception e) {
                    SSOInterface.lastResult = ResultCode.COMMON_ERROR_DECRYPT_FAIL;
                }
                String ssoLoginId = ssoResponse2.getSSOTokenSet().getSSOLoginID();
                String ssoSessionId = ssoResponse2.getSSOTokenSet().getSSOSessionID();
                String ssoRealYN = ssoResponse2.getSSOTokenSet().getSSORealYN();
                String ssoCreateDate = ssoResponse2.getSSOTokenSet().getSSOCreateDate();
                // The token-set create date falls back to the plain create date, and a missing
                // refresh flag counts as "Y".
                if (ssoCreateDate == null) {
                    ssoCreateDate = ssoResponse2.getSSOTokenSet().getCreateDate();
                }
                String ssoRefreshYN = ssoResponse2.getSSOTokenSet().getSSORefreshYN();
                if (ssoRefreshYN == null) {
                    ssoRefreshYN = "Y";
                }
                if (SSOInterface.lastResult == ResultCode.COMMON_SUCCESS) {
                    SsoLog.logApiCall("_SSOPER_", "API Call", "success", SSOInterface.packageName, "/sso/api/v1/ssologin.do," + (System.currentTimeMillis() - startTime));
                    boolean refresh = !"N".equalsIgnoreCase(ssoRefreshYN);
                    boolean localAuto = "Y".equalsIgnoreCase(ssoResponse2.getSSOTokenSet().getLocalAutoLoginYN());
                    // With no token, or with a token marked neither refreshable nor local-auto,
                    // nothing is saved and only the channel data is returned.
                    if (ssoToken == null || (!refresh && !localAuto)) {
                        SSOInterface.extraResult = ssoResponse2.getChannelData();
                    } else if (ssoLoginId == null || ssoSessionId == null || ssoRealYN == null || ssoCreateDate == null) {
                        SSOInterface.lastResult = ResultCode.COMMON_ERROR_RESULT_NON_STANDARD;
                    } else {
                        long l;
                        try {
                            // The create date is parsed as yyyyMMddHHmmss. If parsing fails, the
                            // current time is used, so the save still goes ahead.
                            l = DeviceInfo2.parseTimeMillis("yyyyMMddHHmmss", ssoCreateDate);
                        } catch (ParseException e) {
                            SsoLog.logError(e.getMessage());
                            l = System.currentTimeMillis();
                        }
                        SSOInterface.getDBHandler(SSOInterface.context).saveToken(ssoLoginId, ssoSessionId, ssoToken, ssoRealYN, l, localAuto);
                        if (!localAuto) {
                            // Non-local tokens are queued for sync with type 1, as login ID,
                            // session ID, token, real-name flag and creation millis joined by
                            // colons.
                            SSOInterface.getSyncTokenTask(SSOInterface.context).requestSync(1, ssoLoginId + ":" + ssoSessionId + ":" + ssoToken + ":" + ssoRealYN + ":" + String.valueOf(l));
                        }
                        SSOInterface.lastResult = ResultCode.COMMON_SUCCESS;
                        SSOInterface.extraResult = ssoResponse2.getChannelData();
                    }
                }
                // The visible type is stored whenever the server sends one, even if saving the
                // token failed.
                if (ssoResponse2.getVisibleType() != null) {
                    loginCallback.prefs.putEncrypted("PREF_VISIBLE_TYPE", ssoResponse2.getVisibleType());
                }
            } else {
                String[] strArr = SsoConfig.tokenInvalidCodes;
                int length = strArr.length;
                for (int i = 0; i < length; i++) {
                    // A token-invalid code deletes the stored token and, for non-local logins,
                    // queues a type 2 sync for that login ID.
                    if (strArr[i].equals(ssoResponse2.getErrorCode())) {
                        SSOInterface.getDBHandler(SSOInterface.context).deleteToken(loginCallback.loginId, loginCallback.localAutoLogin);
                        if (!loginCallback.localAutoLogin) {
                            SSOInterface.getSyncTokenTask(SSOInterface.context).requestSync(2, loginCallback.loginId);
                        }
                        // For service types other than 81 and 82, login restarts in a WebView with
                        // the service type changeable. Types 81 and 82 go on to the suspended-code
                        // check below.
                        if (!loginCallback.ssoRequest.getBodyData().getServiceType().equals("81") && !loginCallback.ssoRequest.getBodyData().getServiceType().equals("82")) {
                            LoginWithWebviewParam loginWithWebviewParam = new LoginWithWebviewParam();
                            loginWithWebviewParam.setServiceType(loginCallback.ssoRequest.getBodyData().getServiceType());
                            loginWithWebviewParam.setServiceTypeChangeAble(true);
                            loginWithWebviewParam.setLoginID(loginCallback.loginId);
                            loginWithWebviewParam.setMergeLoginID(loginCallback.mergeLoginId);
                            loginWithWebviewParam.setLocalAutoLogin(loginCallback.localAutoLogin);
                            loginWithWebviewParam.setLinkChannelName(loginCallback.linkChannelName);
                            loginWithWebviewParam.setLinkChannelID(loginCallback.linkChannelId);
                            loginWithWebviewParam.setLinkIsRealName(loginCallback.linkIsRealName);
                            loginWithWebviewParam.setMultiAppLinkCode(loginCallback.multiAppLinkCode);
                            loginWithWebviewParam.setLinkIsAgreeProcess(loginCallback.linkIsAgreeProcess);
                            SSOInterface.lastResult = loginCallback.ssoInterface.loginWithWebviewParam(loginCallback.paramMap, loginWithWebviewParam, loginCallback.callback);
                            return;
                        }
                        break;
                    }
                }
                String[] suspendedCodes = SsoConfig.suspendedCodes;
                int suspendedCount = suspendedCodes.length;
                int index = 0;
                // Checks the error code against each suspended code. A match restarts login in a
                // WebView with the service type fixed; if nothing matches, the error code and
                // description go back to the caller in the channel data.
                while (true) {
                    if (index >= suspendedCount) {
                        SSOInterface.lastResult = ResultCode.COMMON_ERROR_SERVER_RESULT_ERROR;
                        ssoResponse2.getChannelData().put("error", ssoResponse2.getErrorCode());
                        ssoResponse2.getChannelData().put("error_description", ssoResponse2.getErrorDescription());
                        SSOInterface.extraResult = ssoResponse2.getChannelData();
                        break;
                    } else if (suspendedCodes[index].equals(ssoResponse2.getErrorCode())) {
                        LoginWithWebviewParam loginWithWebviewParam2 = new LoginWithWebviewParam();
                        loginWithWebviewParam2.setServiceType(loginCallback.ssoRequest.getBodyData().getServiceType());
                        loginWithWebviewParam2.setServiceTypeChangeAble(false);
                        loginWithWebviewParam2.setLoginID(loginCallback.loginId);
                        loginWithWebviewParam2.setMergeLoginID(loginCallback.mergeLoginId);
                        loginWithWebviewParam2.setLocalAutoLogin(loginCallback.localAutoLogin);
                        loginWithWebviewParam2.setLinkChannelName(loginCallback.linkChannelName);
                        loginWithWebviewParam2.setLinkChannelID(loginCallback.linkChannelId);
                        loginWithWebviewParam2.setLinkIsRealName(loginCallback.linkIsRealName);
                        loginWithWebviewParam2.setMultiAppLinkCode(loginCallback.multiAppLinkCode);
                        loginWithWebviewParam2.setLinkIsAgreeProcess(loginCallback.linkIsAgreeProcess);
                        SSOInterface.lastResult = loginCallback.ssoInterface.loginWithWebviewParam(loginCallback.paramMap, loginWithWebviewParam2, loginCallback.callback);
                        return;
                    } else {
                        index++;
                    }
                }
            }
        }
        // Only failures are logged here; success was already logged when the token was handled.
        if (SSOInterface.lastResult != ResultCode.COMMON_SUCCESS) {
            SsoLog.logApiCall("_SSOPER_", "API Call", "fail", SSOInterface.packageName, "/sso/api/v1/ssologin.do [" + SSOInterface.lastResult.code + "]," + (System.currentTimeMillis() - startTime));
        }
        // Reached by every path that has not handed the callback to a new login call, and it
        // delivers lastResult and extraResult.
        SSOInterface.sendAndReset(loginCallback.callback);
    }
}
