/*
 * Builds and sends the SSO logout request once the RSA key step reports OK. onResult encrypts
 * either the access token or an SSO token, taken from the field or looked up in the DB. It then
 * RSA-wraps the AES key, fills the device and body fields, and posts the request to the logout
 * endpoint. LogoutResultCallback receives the SSO token that was actually sent, and the requester
 * is kept in SSOInterface.keyRequest while the call is pending.
 */
package tid.sktelecom.ssolib;

import android.content.Context;
import android.text.TextUtils;

import app.util.CloudUtils;

import app.sso.auth.AesCipher;
import app.sso.auth.DeviceInfo2;
import app.sso.auth.ResultCode;
import app.sso.auth.HexUtil;
import app.sso.auth.SsoLog;
import sso.http.HttpRequester;
import sso.http.ResultDispatcher;
import j0.a.a.sso_storage.EncryptedPreferences;

import java.security.PublicKey;

import tid.sktelecom.ssolib.model.SSORequest;
import tid.sktelecom.ssolib.model.SSOToken;

public final class LogoutCallback implements SSOInterface.WebViewCallback {
    public final boolean isClose;
    public final boolean localAutoLogin;
    public final Context context;
    public final String accessToken;
    public final String loginId;
    public final SSOInterface.ResultCallback callback;
    public final SSORequest request;
    public final SSOToken token;
    public final EncryptedPreferences prefs;

    /**
     * Only stores its arguments.
     */
    public LogoutCallback(boolean isClose, SSOInterface.ResultCallback callback, Context context, EncryptedPreferences prefs, String accessToken, SSORequest request, SSOToken token, String loginId, boolean localAutoLogin) {
        this.isClose = isClose;
        this.callback = callback;
        this.context = context;
        this.prefs = prefs;
        this.accessToken = accessToken;
        this.request = request;
        this.token = token;
        this.loginId = loginId;
        this.localAutoLogin = localAutoLogin;
    }

    @Override
    public void onResult(String result, String rawKey) {
        if (!"OK".equals(result)) {
            SSOInterface.lastResult = ResultCode.COMMON_ERROR_RSA_KEY_FAIL;
            // isClose selects how a key failure is reported: sendAndReset, or sendErrorResult with
            // the context and lastResult. The encryption and validation failures further down
            // always use sendAndReset.
            if (this.isClose) {
                SSOInterface.sendAndReset(this.callback);
            } else {
                SSOInterface.sendErrorResult(this.context, this.callback, SSOInterface.lastResult);
            }

        } else {
            AesCipher cipher;
            SSOToken ssoToken;
            String sessionKey;
            try {
                cipher = new AesCipher((String) null);
                PublicKey publicKey = HexUtil.buildPublicKey(this.prefs.getEncrypted("PREF_RSA_MODULUS", ""), this.prefs.getEncrypted("PREF_RSA_EXPONENT", ""));
                // A non-empty access token takes precedence. Only it is encrypted, and ssoToken
                // stays null, so the result handler will not delete a stored SSO token.
                if (!TextUtils.isEmpty(this.accessToken)) {
                    String accessTokenData = cipher.encrypt(this.accessToken);
                    this.request.getBodyData().setAccessToken(accessTokenData);
                    ssoToken = null;
                } else {
                    ssoToken = this.token;
                    // Falls back to a DB lookup keyed by loginId and localAutoLogin.
                    if (this.token == null) {
                        ssoToken = SSOInterface.getDBHandler(SSOInterface.context).getSsoToken(this.loginId, this.localAutoLogin);
                    }

                    // If no token is found, the body carries neither token, yet the session key is
                    // still set and the request is still validated.
                    if (ssoToken != null) {
                        String encryptedToken = cipher.encrypt(ssoToken.getSSOToken());
                        this.request.getBodyData().setSSOSessionID(ssoToken.getSessionID());
                        this.request.getBodyData().setSSOToken(encryptedToken);
                    }
                }

                // AES session key, encrypted with the server's RSA public key
                sessionKey = HexUtil.encryptRsa(cipher.keyString, publicKey);

            } catch (Exception e) {
                SsoLog.logError(e.getMessage());
                SSOInterface.lastResult = ResultCode.COMMON_ERROR_ENCRYPT_FAIL;
                SSOInterface.sendAndReset(this.callback);
                return;
            }

            this.request.setClientType("ANDROID");
            this.request.getDeviceInfo().setImei(DeviceInfo2.getImei(SSOInterface.context));
            this.request.getDeviceInfo().setDeviceId(DeviceInfo2.getDeviceId(SSOInterface.context, true));
            this.request.getDeviceInfo().setAppName(SSOInterface.packageName);
            this.request.getBodyData().setSessionKey(sessionKey);
            this.request.getBodyData().setKID(this.prefs.getEncrypted("PREF_RSA_KID", (String) null));
            this.request.getBodyData().setLocalAutoLoginYN(this.localAutoLogin ? "Y" : "N");
            // Validation uses the fixed value "2005" rather than a service type.
            if (CloudUtils.validateRequest(this.request, "2005")) {
                HttpRequester requester = new HttpRequester(SSOInterface.context);
                requester.addParamsFromJson(this.request.getJsonString());
                long startTime = System.currentTimeMillis();
                // The handler gets the SSO token sent here, or null when the access token path was
                // taken. It uses this to decide which stored token to delete.
                requester.request("/sso/api/v1/ssologout.do", HttpRequester.RequestMethod.SEND_TYPE_JSON, new ResultDispatcher(new LogoutResultCallback(this, startTime, ssoToken)));
                // Set after request() returns. LogoutResultCallback clears it when the response
                // arrives.
                SSOInterface.keyRequest = requester;
            } else {
                SSOInterface.lastResult = ResultCode.COMMON_ERROR_INVAILD_PARAM;
                SSOInterface.sendAndReset(this.callback);
            }

        }
    }
}
