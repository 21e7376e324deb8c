/*
 * Builds and sends the SSO login request once the RSA key step reports OK. onResult encrypts the
 * stored SSO token with a fresh AES key and wraps that key with the RSA public key held in
 * encrypted preferences. It then fills the device and body fields and posts the request to the
 * login endpoint. The response goes to a SsoLoginListener that holds this object, the raw AES key
 * and the start time. Every failure path sets SSOInterface.lastResult and reports through
 * sendAndReset with the caller's callback.
 */
package tid.sktelecom.ssolib;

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
import java.util.HashMap;

import tid.sktelecom.ssolib.model.SSORequest;
import tid.sktelecom.ssolib.model.SSOToken;

public class LoginCallback implements SSOInterface.WebViewCallback {
    public final HashMap paramMap;
    public final String loginId;
    public final String linkChannelName;
    public final boolean linkIsAgreeProcess;
    public final boolean localAutoLogin;
    public final boolean linkIsRealName;
    public final boolean retry;
    public final boolean background;
    public final boolean widget;
    public final boolean showLoadingPopup;
    public final String multiAppLinkCode;
    public final String serviceType;
    public final String mergeLoginId;
    public final String linkChannelId;
    public final SSOInterface.ResultCallback callback;
    public final SSORequest ssoRequest;
    public final SSOInterface ssoInterface;
    public final SSOToken token;
    public final EncryptedPreferences prefs;

    /**
     * Only stores its arguments. The loginId argument goes into mergeLoginId and extraString1 goes
     * into loginId, so callers must keep this positional order.
     */
    public LoginCallback(SSOInterface ssoInterface, SSOInterface.ResultCallback callback, EncryptedPreferences prefs, SSOToken token, SSORequest request, boolean localAutoLogin, boolean isWidget, boolean isBackground, String serviceType, String loginId, String linkChannelId, String multiAppLinkCode, boolean channelAgree, boolean showLoading, String extraString1, String extraString2, boolean extraFlag1, HashMap extraMap, boolean extraFlag2) {
        this.ssoInterface = ssoInterface;
        this.callback = callback;
        this.prefs = prefs;
        this.token = token;
        this.ssoRequest = request;
        this.localAutoLogin = localAutoLogin;
        this.widget = isWidget;
        this.background = isBackground;
        this.serviceType = serviceType;
        this.mergeLoginId = loginId;
        this.linkChannelId = linkChannelId;
        this.multiAppLinkCode = multiAppLinkCode;
        this.linkIsAgreeProcess = channelAgree;
        this.showLoadingPopup = showLoading;
        this.loginId = extraString1;
        this.linkChannelName = extraString2;
        this.linkIsRealName = extraFlag1;
        this.paramMap = extraMap;
        this.retry = extraFlag2;
    }

    @Override
    public void onResult(String result, String jsonData) {
        // Any result other than "OK", including null, ends the call as an RSA key failure before a
        // request is built. jsonData is not read here.
        if (!"OK".equals(result)) {
            SSOInterface.lastResult = ResultCode.COMMON_ERROR_RSA_KEY_FAIL;
            SSOInterface.sendAndReset(this.callback);
        } else {
            String encryptedData = null;
            String encSsoToken = null;
            AesCipher cipher;
            try {
                // This cipher's keyString is RSA-wrapped below and is also handed unwrapped to the
                // listener, so both sides work with the same AES key.
                cipher = new AesCipher((String) null);
                // A missing modulus or exponent falls back to "", and any exception from building
                // the key ends up in the catch as an encryption failure.
                PublicKey publicKey = HexUtil.buildPublicKey(this.prefs.getEncrypted("PREF_RSA_MODULUS", ""), this.prefs.getEncrypted("PREF_RSA_EXPONENT", ""));
                // With no token, encryptedData stays null and the body carries a null SSO token
                // and session ID, but a session key is still produced.
                if (this.token != null) {
                    encryptedData = cipher.encrypt(this.token.getSSOToken());
                }

                // AES session key, encrypted with the server's RSA public key
                encSsoToken = HexUtil.encryptRsa(cipher.keyString, publicKey);
            } catch (Exception e) {
                // Any exception in the try block ends the call with COMMON_ERROR_ENCRYPT_FAIL, and
                // no request is sent.
                SsoLog.logError(e.getMessage());
                SSOInterface.lastResult = ResultCode.COMMON_ERROR_ENCRYPT_FAIL;
                SSOInterface.sendAndReset(this.callback);
                return;
            }

            // cipher is always assigned here, because the catch block returns.
            String aesKey = cipher.keyString;
            this.ssoRequest.setClientType("ANDROID");
            this.ssoRequest.getDeviceInfo().setImei(DeviceInfo2.getImei(SSOInterface.context));
            this.ssoRequest.getDeviceInfo().setDeviceId(DeviceInfo2.getDeviceId(SSOInterface.context, true));
            this.ssoRequest.getDeviceInfo().setAppName(SSOInterface.packageName);
            this.ssoRequest.getBodyData().setSSOSessionID(this.token != null ? this.token.getSessionID() : null);
            this.ssoRequest.getBodyData().setSSOToken(encryptedData);
            this.ssoRequest.getBodyData().setSessionKey(encSsoToken);
            this.ssoRequest.getBodyData().setKID(this.prefs.getEncrypted("PREF_RSA_KID", (String) null));
            this.ssoRequest.getBodyData().setLocalAutoLoginYN(this.localAutoLogin ? "Y" : "N");
            // The widget and background flags are only ever set to "Y". When false, the body field
            // is left as the request already held it.
            if (this.widget) {
                this.ssoRequest.getBodyData().setIsWidget("Y");
            }

            if (this.background) {
                this.ssoRequest.getBodyData().setIsBackground("Y");
            }

            // Only the six listed codes pass through, and any other value clears the body's
            // service type to null. The checks below read this filtered value. For example, "31"
            // is kept and sets the login ID from mergeLoginId, while "99" becomes null and matches
            // neither branch.
            if (!this.serviceType.equals("11") && !this.serviceType.equals("12") && !this.serviceType.equals("13") && !this.serviceType.equals("31") && !this.serviceType.equals("81") && !this.serviceType.equals("82")) {
                this.ssoRequest.getBodyData().setServiceType((String) null);
            } else {
                this.ssoRequest.getBodyData().setServiceType(this.serviceType);
            }

            if ("31".equals(this.ssoRequest.getBodyData().getServiceType())) {
                this.ssoRequest.getBodyData().setLoginID(this.mergeLoginId);
            }

            if ("81".equals(this.ssoRequest.getBodyData().getServiceType()) || "82".equals(this.ssoRequest.getBodyData().getServiceType())) {
                this.ssoRequest.getBodyData().setLinkChannelID(this.linkChannelId);
                this.ssoRequest.getBodyData().setMultiAppLinkCode(this.multiAppLinkCode);
                this.ssoRequest.getBodyData().setChannelAgreeProcess(this.linkIsAgreeProcess ? "Y" : "N");
            }

            // Validation receives the raw serviceType field, not the filtered body value.
            if (CloudUtils.validateRequest(this.ssoRequest, this.serviceType)) {
                HttpRequester requester = new HttpRequester(SSOInterface.context);
                requester.showLoading = this.showLoadingPopup;
                requester.addParamsFromJson(this.ssoRequest.getJsonString());
                // startTime is taken just before sending, so the listener can measure the call's
                // duration.
                long startTime = System.currentTimeMillis();
                requester.request("/sso/api/v1/ssologin.do", HttpRequester.RequestMethod.SEND_TYPE_JSON, new ResultDispatcher(new SsoLoginListener(this, aesKey, startTime)));
            } else {
                SSOInterface.lastResult = ResultCode.COMMON_ERROR_INVAILD_PARAM;
                SSOInterface.sendAndReset(this.callback);
            }
        }
    }
}
