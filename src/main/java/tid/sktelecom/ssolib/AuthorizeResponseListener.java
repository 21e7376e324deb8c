/*
 * Handles the web view's reply to the authorize request. It resets the shared
 * SSOInterface.lastResult and extraResult, maps non-OK outcomes to error codes, and for an OK
 * reply parses the JSON message into a string map. A reply carrying error 3899 hands control to
 * loginByInApp, and other server errors are passed back in extraResult. Otherwise the encrypted
 * tokens are decrypted with the key given at construction, and either an access token or an SSO
 * token set is saved through the DB handler. The shared ids array decides the last step: when both
 * entries are set a follow-up loginWithWebview starts, and otherwise the callback gets the result
 * through sendAndReset.
 */
package tid.sktelecom.ssolib;

import android.text.TextUtils;

import app.sso.auth.AesCipher;
import app.sso.auth.AppLog;
import app.sso.auth.DeviceInfo2;
import app.sso.auth.JsonUtil;
import app.sso.auth.ResultCode;

import tid.sktelecom.ssolib.model.LoginWithWebviewParam;

import java.text.ParseException;
import java.util.HashMap;

public class AuthorizeResponseListener implements SSOInterface.WebViewCallback  {

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(String result, String message) {
        // Both shared results are reset first, so a later failing step only has to overwrite
        // lastResult; the code keeps going after decrypt failures and checks lastResult once, at
        // the success gate.
        SSOInterface.extraResult = null;
        SSOInterface.lastResult = ResultCode.COMMON_SUCCESS;

        if ("OK".equals(result)) {
            HashMap<String, String> value = null;
            try {
                // A message that isn't a JSON object throws here; value stays null and the else
                // branch further down sets the same type error again.
                value = JsonUtil.fromJson(message, HashMap.class);
            }
            catch (Exception e) {
                SSOInterface.lastResult = ResultCode.COMMON_ERROR_RESULT_TYPE_ERROR;
            }

            if (value != null) {
                // An "error" key holding an empty string counts as no error.
                if (value.containsKey("error") && !"".equals(value.get("error"))) {
                    // error 3899 restarts the login through the in-app flow
                    if ("3899".equals(value.get("error"))) {
                        // login_id is passed on as is, possibly null; the return skips both the
                        // failure logging and the final sendAndReset, so only the in-app login,
                        // given preAuthorize.callback, carries on.
                        String uid = value.get("login_id");

                        LoginWithWebviewParam param = new LoginWithWebviewParam();
                        param.setSsoLoginID(uid);
                        param.setServiceType("90");

                        preAuthorize.ssoInterface.loginByInApp(SSOInterface.context, preAuthorize.paramMap, param, preAuthorize.callback);
                        return;
                    }

                    SSOInterface.lastResult = ResultCode.COMMON_ERROR_SERVER_RESULT_ERROR;
                    SSOInterface.extraResult = value;
                }
                else {
                    // Ids that are blank after trimming become null, so the null checks below
                    // treat missing and blank alike; session id, real flag, create date and
                    // refresh flag get the same treatment.
                    String uid = value.containsKey("sso_login_id") ? value.get("sso_login_id").trim():null;
                    if (uid != null && uid.length() == 0) {
                        uid = null;
                    }

                    String sessionId = value.containsKey("sso_session_id") ? value.get("sso_session_id").trim():null;
                    if (sessionId != null && sessionId.length() == 0) {
                        sessionId = null;
                    }

                    String ssoToken = null;
                    if (value.containsKey("sso_token")) {
                        try {
                            // A decrypt failure leaves ssoToken null and sets DECRYPT_FAIL, which
                            // blocks every save below; the key is still removed, so the encrypted
                            // token never reaches extraResult.
                            ssoToken = new AesCipher(key).decrypt(value.get("sso_token")).trim();
                        }
                        catch (Exception e) {
                            SSOInterface.lastResult = ResultCode.COMMON_ERROR_DECRYPT_FAIL;
                        }

                        value.remove("sso_token");
                    }

                    String ssoRealYN = null;
                    if (value.containsKey("sso_real_yn")) {
                        ssoRealYN = value.get("sso_real_yn").trim();
                        value.remove("sso_real_yn");

                        if (ssoRealYN != null && ssoRealYN.length() == 0) {
                            ssoRealYN = null;
                        }
                    }

                    String createDate = null;
                    if (value.containsKey("sso_create_date")) {
                        createDate = value.get("sso_create_date").trim();
                        value.remove("sso_create_date");

                        if (createDate != null && createDate.length() == 0) {
                            createDate = null;
                        }
                    }

                    String refreshYN = null;
                    if (value.containsKey("sso_refresh_yn")) {
                        refreshYN = value.get("sso_refresh_yn").trim();
                        value.remove("sso_refresh_yn");

                        if (refreshYN != null && refreshYN.length() == 0) {
                            refreshYN = null;
                        }
                    }

                    String channelLocalAutoLoginYN = null;
                    String accessToken = null;
                    // A missing or blank refresh flag defaults to "Y", so refresh is on unless the
                    // server sends "N" in any letter case; "n" gives actionRefresh false, while an
                    // absent flag gives true.
                    if (refreshYN == null) {
                        refreshYN = "Y";
                    }

                    String visibleType = null;
                    if (value.containsKey("visible_type")) {
                        visibleType = value.get("visible_type").trim();
                        value.remove("visible_type");
                    }

                    if (value.containsKey("local_auto_login_yn")) {
                        // local_auto_login_yn is read but left in the map, so it stays part of
                        // extraResult.
                        channelLocalAutoLoginYN = value.get("local_auto_login_yn").trim();
                    }

                    if (value.containsKey("access_token")) {
                        accessToken = value.get("access_token");

                        try {
                            // Unlike the SSO token, the decrypted access token is not trimmed.
                            accessToken = new AesCipher(key).decrypt(accessToken);
                        }
                        catch (Exception e) {
                            SSOInterface.lastResult = ResultCode.COMMON_ERROR_DECRYPT_FAIL;
                        }

                        value.remove("access_token");
                    }

                    // Only a reply with no decrypt failure is logged as a success and may store
                    // tokens.
                    if (SSOInterface.lastResult == ResultCode.COMMON_SUCCESS) {
                        AppLog.logApiCall("_SSOPER_", "API Call", "success", SSOInterface.packageName, "/auth/authorize.do," + (System.currentTimeMillis() - startTime));

                        boolean actionRefresh = !("N".equalsIgnoreCase(refreshYN));
                        boolean localAutoLogin = "Y".equalsIgnoreCase(channelLocalAutoLoginYN);

                        // The access token path takes precedence: when both login id and access
                        // token are present, nothing from the SSO token set is saved, even if one
                        // was sent.
                        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(accessToken)) {
                            SSOInterface.getDBHandler(SSOInterface.context).saveAccessToken(uid, accessToken);

                            SSOInterface.lastResult = ResultCode.COMMON_SUCCESS;
                            SSOInterface.extraResult = value;
                        }
                        else if (ssoToken != null && (actionRefresh || localAutoLogin)) {
                            // An SSO token is stored only with all four companion fields present;
                            // if any one is missing the result is RESULT_NON_STANDARD and nothing
                            // is saved.
                            if ((uid == null) || (sessionId == null) || (ssoRealYN == null) || (createDate == null)) {
                                SSOInterface.lastResult = ResultCode.COMMON_ERROR_RESULT_NON_STANDARD;
                            }
                            else {
                                long createMillis;
                                try {
                                    // createDate must match the 14-digit pattern yyyyMMddHHmmss;
                                    // on a parse error the current time is used instead, so the
                                    // token is still saved.
                                    createMillis = DeviceInfo2.parseTimeMillis("yyyyMMddHHmmss", createDate);
                                }
                                catch (ParseException e) {
                                    AppLog.logError(e.getMessage());
                                    createMillis = System.currentTimeMillis();
                                }

                                // for in-app login the ids are kept to continue with the webview login below
                                if ("Y".equals(preAuthorize.ssoRequest.getBodyData().getEnableInapp()) && "20".equals(preAuthorize.ssoRequest.getBodyData().getServiceType())) {
                                    // Filling the shared array is what makes the final check start
                                    // loginWithWebview instead of calling back; in this case the
                                    // token is neither stored nor synced.
                                    ids[0] = uid;
                                    ids[1] = sessionId;
                                }
                                else {
                                    SSOInterface.getDBHandler(SSOInterface.context).saveToken(uid, sessionId, ssoToken, ssoRealYN, createMillis, localAutoLogin);

                                    if(!localAutoLogin) {
                                        // The sync payload joins five fields with colons, as
                                        // uid:sessionId:token:realYN:createMillis; tokens saved
                                        // with local auto login are not synced.
                                        SSOInterface.getSyncTokenTask(SSOInterface.context).requestSync(1, uid + ":" + sessionId + ":" + ssoToken + ":" + ssoRealYN + ":" + String.valueOf(createMillis));
                                    }
                                }

                                SSOInterface.lastResult = ResultCode.COMMON_SUCCESS;
                                SSOInterface.extraResult = value;
                            }
                        }
                        else {
                            // A token with neither refresh nor local auto login requested, or no
                            // token at all, still ends as success, and only the map is returned.
                            SSOInterface.extraResult = value;
                        }
                    }

                    if (visibleType != null) {
                        // The visible type is stored whenever it was sent, even when a decrypt
                        // failure made the reply fail.
                        preAuthorize.prefs.putEncrypted("PREF_VISIBLE_TYPE", visibleType);
                    }
                }
            }
            else {
                SSOInterface.lastResult = ResultCode.COMMON_ERROR_RESULT_TYPE_ERROR;
            }

            if (SSOInterface.lastResult != ResultCode.COMMON_SUCCESS) {
                AppLog.logApiCall("_SSOPER_", "API Call", "fail", SSOInterface.packageName,
                        "/auth/authorize.do [" + SSOInterface.lastResult.code + "]," + (System.currentTimeMillis() - startTime));
            }
        }
        else {
            // Each non-OK result maps to a fixed error code; any unknown result string is treated
            // as a type error.
            if ("CANCEL".equals(result)) {
                SSOInterface.lastResult = ResultCode.COMMON_ERROR_USER_CANCEL;
            }
            else if ("SSL_VERIFY_FAIL".equals(result)) {
                SSOInterface.lastResult = ResultCode.COMMON_ERROR_SSL_VERIFY_ERROR;
            }
            else if ("FAIL".equals(result)) {
                SSOInterface.lastResult = ResultCode.COMMON_ERROR_NETWORK_ERROR;
            }
            else {
                SSOInterface.lastResult = ResultCode.COMMON_ERROR_RESULT_TYPE_ERROR;
            }

            if (SSOInterface.lastResult != ResultCode.COMMON_SUCCESS) {
                AppLog.logApiCall("_SSOPER_", "API Call", "fail", SSOInterface.packageName, "/auth/authorize.do [" + SSOInterface.lastResult.code + "]," + (System.currentTimeMillis() - startTime));
            }
        }

        // Unless ids holds both a login id and a session id, the caller gets the result now; only
        // the in-app branch above fills ids during this call.
        if (SSOInterface.lastResult != ResultCode.COMMON_SUCCESS || (TextUtils.isEmpty(ids[0]) || TextUtils.isEmpty(ids[1]))) {
            SSOInterface.sendAndReset(preAuthorize.callback);
        }
        else {
            LoginWithWebviewParam loginWithWebviewParam = new LoginWithWebviewParam();
            // The follow-up web view login fixes the service type to "93", does not let it change,
            // and reuses the kept ids and preAuthorize's local auto login flag.
            loginWithWebviewParam.setServiceType("93");
            loginWithWebviewParam.setServiceTypeChangeAble(false);

            loginWithWebviewParam.setSsoLoginID(ids[0]);
            loginWithWebviewParam.setSessionId(ids[1]);
            loginWithWebviewParam.setLocalAutoLogin(preAuthorize.localAutoLogin);

            // lastResult is overwritten by whatever loginWithWebview returns, and
            // preAuthorize.callback is handed to that call instead of being called here.
            SSOInterface.lastResult = preAuthorize.ssoInterface.loginWithWebview(preAuthorize.paramMap, loginWithWebviewParam, preAuthorize.callback);
        }
    }

    /**
     * key decrypts the token fields, startTime is the base for the elapsed milliseconds logged
     * with each API call, and ids is written in place at slots 0 and 1, so the caller sees the
     * kept login and session ids.
     */
    public AuthorizeResponseListener (final PreAuthorizeListener preAuthorize, final String key, final long startTime, final String[] ids) {
        this.preAuthorize = preAuthorize;
        this.key = key;
        this.startTime = startTime;
        this.ids = ids;
    }

    public final PreAuthorizeListener preAuthorize;
    public final String key;
    public final long startTime;
    public final String[] ids;
}
