/*
 * Builds and sends the authorize request once the RSA public-key fetch reports back. onResult
 * reads the stored SSO token for loginId and encrypts the token, any id and pw, and, for special
 * service codes, the access token with one fresh AES key. It RSA-encrypts that key with the
 * modulus and exponent kept in prefs. It then fills the shared SSORequest with device data and
 * fields chosen by service code, validates it, and posts it to /auth/authorize.do with an
 * AuthorizeResponseListener that carries the AES key. Each failure stores a ResultCode in
 * SSOInterface.lastResult and ends with SSOInterface.sendAndReset(callback).
 */
package tid.sktelecom.ssolib;

import android.net.Uri;
import android.text.TextUtils;

import app.util.CloudUtils;

import app.sso.auth.AesCipher;
import app.sso.auth.DeviceInfo2;
import app.sso.auth.ResultCode;
import app.sso.auth.HexUtil;
import app.sso.auth.SsoLog;
import j0.a.a.sso_storage.EncryptedPreferences;

import java.security.PublicKey;
import java.util.HashMap;

import tid.sktelecom.ssolib.model.SSORequest;
import tid.sktelecom.ssolib.model.SSOToken;

/**
 * Holds everything the caller gathered before the key fetch, so the request can be finished inside
 * the callback.
 */
public class PreAuthorizeListener implements SSOInterface.WebViewCallback {
    public final String loginId;
    public final boolean localAutoLogin;
    public final EncryptedPreferences prefs;
    /**
     * Raw request parameters; onResult moves "id", "pw" and "recommended_id" out of this map into
     * the request body.
     */
    public final HashMap paramMap;
    public final SSOInterface ssoInterface;
    /**
     * Request filled in place by onResult and then passed to requestWebView.
     */
    public final SSORequest ssoRequest;
    /**
     * Requested service code; it picks which token, session and login-ID fields are set and which
     * service type is sent.
     */
    public final String serviceCode;
    /**
     * When true, service codes 11 and 12 are sent as 10, 81 and 82 as 80, and 31 as 30, and a
     * missing stored token is no longer an error.
     */
    public final boolean changeableServiceType;
    public final boolean channelAgree;
    public final String userLoginId;
    public final String linkChannelId;
    public final SSOInterface.ResultCallback callback;
    public final String multiAppLinkCode;

    @Override
    public void onResult(String resultCode, String keyInfo) {
        ResultCode lastResult;
        // Any result other than "OK" means no usable RSA key, so the request is not built and the
        // code drops to the final send.
        if (!"OK".equals(resultCode)) {
            lastResult = ResultCode.COMMON_ERROR_RSA_KEY_FAIL;
        } else {
            SSOToken token = null;
            // A token is only looked up for a non-empty loginId, so an empty loginId leaves token
            // null.
            if (loginId != null && !"".equals(loginId)) {
                token = SSOInterface.getDBHandler(SSOInterface.context).getSsoToken(loginId, localAutoLogin);
            }
            String aesKey;
            String sTokenVal = null;
            String sessionKey = null;
            String accessTokenVal = null;
            AesCipher aes;
            try {
                // The key held by this cipher (aes.keyString) is sent RSA-encrypted as the session key
                // and is later passed to AuthorizeResponseListener, so one cipher must serve every
                // encrypt call below.
                aes = new AesCipher(null);

                // An exception here or in any encrypt call below is caught, reported as
                // COMMON_ERROR_ENCRYPT_FAIL, and nothing is sent.
                PublicKey pubKey = HexUtil.buildPublicKey(prefs.getEncrypted("PREF_RSA_MODULUS", ""), prefs.getEncrypted("PREF_RSA_EXPONENT", ""));
                if (token != null) {
                    sTokenVal = aes.encrypt(token.getSSOToken());
                }
                // The session key is the AES key RSA-encrypted with the stored public key, which
                // lets the server read the AES-encrypted values.
                sessionKey = HexUtil.encryptRsa(aes.keyString, pubKey);
                String idData = (String) paramMap.get("id");
                String pwData = (String) paramMap.get("pw");

                if ((idData != null) && (idData.length() > 0)) {
                    // Credentials are taken out of paramMap once they are stored encrypted in the
                    // body, so the map no longer holds them as plain text.
                    paramMap.remove("id");
                    ssoRequest.getBodyData().setID(aes.encrypt(idData));
                }
                if ((pwData != null) && (pwData.length() > 0)) {
                    paramMap.remove("pw");
                    ssoRequest.getBodyData().setPW(aes.encrypt(pwData));
                }

                if (CloudUtils.isSpecialCode(serviceCode)) {
                    // The access token is only read and encrypted for special service codes, and
                    // it is used below only when the app has moved to unified mode.
                    accessTokenVal = aes.encrypt(SSOInterface.getDBHandler(SSOInterface.context).getAccessToken(loginId));
                }
            } catch (Exception e) {
                SsoLog.logError(e.getMessage());
                lastResult = ResultCode.COMMON_ERROR_ENCRYPT_FAIL;
                SSOInterface.lastResult = lastResult;
                SSOInterface.sendAndReset(callback);
                return;
            }
            // Kept so AuthorizeResponseListener can decrypt the response with the same key.
            aesKey = aes.keyString;
            ssoRequest.setClientType("ANDROID");
            ssoRequest.getDeviceInfo().setImei(DeviceInfo2.getImei(SSOInterface.context));
            ssoRequest.getDeviceInfo().setDeviceId(DeviceInfo2.getDeviceId(SSOInterface.context, true));
            ssoRequest.getDeviceInfo().setAppName(SSOInterface.packageName);
            String customTabsPkgName = CloudUtils.getCustomTabsPackage(SSOInterface.context);
            ssoRequest.getBodyData().setSSOTokenCount(String.valueOf(SSOInterface.getDBHandler(SSOInterface.context).countTokens()));
            ssoRequest.getBodyData().setLocalAutoLoginYN(localAutoLogin ? "Y" : "N");
            String sSessionVal = null;
            // These codes may carry an existing session; every other code has its session ID and
            // token cleared.
            if (serviceCode.equals("11") || serviceCode.equals("81") || serviceCode.equals("12") || serviceCode.equals("82") || serviceCode.equals("31") || serviceCode.equals("21") || serviceCode
                    .equals("40") || serviceCode.equals("24") || serviceCode.equals("70") || serviceCode.equals("22") || serviceCode.equals("92") || serviceCode.equals("85") || serviceCode.equals(
                    "87")) {
                // Codes 11, 81, 12, 82 and 31 need a stored token unless the service type may
                // change, so a missing token ends with COMMON_ERROR_NO_TOKENS.
                if ((serviceCode.equals("11") || serviceCode.equals("81") || serviceCode.equals("12") || serviceCode.equals("82") || serviceCode.equals("31")) && token == null && !changeableServiceType) {
                    lastResult = ResultCode.COMMON_ERROR_NO_TOKENS;
                    SSOInterface.lastResult = lastResult;
                    SSOInterface.sendAndReset(callback);
                    return;
                }
                if (CloudUtils.isSpecialCode(serviceCode)) {
                    // Once migrated to unified mode, the request uses the unified device ID and
                    // the access token in place of the session ID and token. Without an access
                    // token, neither is set.
                    if (CloudUtils.isMigratedToUnified(SSOInterface.context)) {
                        if (!TextUtils.isEmpty(accessTokenVal)) {
                            String unifiedDeviceId = SSOInterface.getDBHandler(SSOInterface.context).getUnifiedDeviceId();
                            ssoRequest.getDeviceInfo().setDeviceId(unifiedDeviceId);
                            ssoRequest.getBodyData().setAccessToken(accessTokenVal);
                        }
                    } else if (token != null) {
                        ssoRequest.getBodyData().setSSOSessionID(Uri.encode(token.getSessionID()));
                        ssoRequest.getBodyData().setSSOToken(Uri.encode(sTokenVal));
                    }
                } else if (token != null) {
                    ssoRequest.getBodyData().setSSOSessionID(Uri.encode(token.getSessionID()));
                    ssoRequest.getBodyData().setSSOToken(Uri.encode(sTokenVal));
                }
            } else {
                ssoRequest.getBodyData().setSSOSessionID(null);
                ssoRequest.getBodyData().setSSOToken(null);
            }
            // The session key is only attached for known codes; for any other code it is set to
            // null.
            if (CloudUtils.isKnownCode(serviceCode)) {
                sSessionVal = Uri.encode(sessionKey);
            }
            ssoRequest.getBodyData().setSessionKey(sSessionVal);
            // Only the listed codes are accepted. Any other code clears the service type and fails
            // with COMMON_ERROR_INVAILD_PARAM.
            if (serviceCode.equals("10") || serviceCode.equals("11") || serviceCode.equals("80") || serviceCode.equals("81") || serviceCode.equals("12") || serviceCode.equals("82") || serviceCode
                    .equals("13") || serviceCode.equals("20") || serviceCode.equals("21") || serviceCode.equals("30") || serviceCode.equals("31") || serviceCode.equals("40") || serviceCode
                    .equals("23") || serviceCode.equals("24") || serviceCode.equals("70") || serviceCode.equals("22") || serviceCode.equals("92") || serviceCode.equals("85") || serviceCode.equals(
                    "87")) {
                if (serviceCode.equals("11") || serviceCode.equals("12")) {
                    SSORequest.BodyData bodyData = ssoRequest.getBodyData();
                    String serviceType = serviceCode;
                    if (changeableServiceType) {
                        serviceType = "10";
                    }
                    bodyData.setServiceType(serviceType);
                } else if (serviceCode.equals("81") || serviceCode.equals("82")) {
                    // Example: code "81" with changeableServiceType true is sent as "80" and has
                    // no channel-agree flag. With it false, the type stays "81" and the flag is
                    // "Y" or "N" from channelAgree.
                    ssoRequest.getBodyData().setServiceType(changeableServiceType ? "80" : serviceCode);
                    if (!changeableServiceType) {
                        ssoRequest.getBodyData().setChannelAgreeProcess(channelAgree ? "Y" : "N");
                    }
                } else if (serviceCode.equals("31")) {
                    SSORequest.BodyData bodyData2 = ssoRequest.getBodyData();
                    String serviceType = serviceCode;
                    if (changeableServiceType) {
                        serviceType = "30";
                    }
                    bodyData2.setServiceType(serviceType);
                } else {
                    ssoRequest.getBodyData().setServiceType(serviceCode);
                }
            } else {
                ssoRequest.getBodyData().setServiceType((String) null);
                lastResult = ResultCode.COMMON_ERROR_INVAILD_PARAM;
                SSOInterface.lastResult = lastResult;
                SSOInterface.sendAndReset(callback);
                return;
            }
            // From here on, decisions use the service type that was actually sent, not
            // serviceCode. So a changeable "11" is handled as "10".
            ssoRequest.getBodyData().setUserDeviceName((ssoRequest.getBodyData().getServiceType().equals("10") || ssoRequest.getBodyData().getServiceType().equals("80") || ssoRequest.getBodyData()
                    .getServiceType().equals("30") || ssoRequest.getBodyData().getServiceType().equals("92")) ? DeviceInfo2.getDeviceName() : null);
            if (CloudUtils.isKnownCode(ssoRequest.getBodyData().getServiceType())) {
                ssoRequest.getBodyData().setKID(prefs.getEncrypted("PREF_RSA_KID", null));
            } else {
                ssoRequest.getBodyData().setKID((String) null);
            }
            String serviceType = ssoRequest.getBodyData().getServiceType();
            // Types 30 and 31 send the user's own login ID and add the SSO login ID only if one
            // exists. Type 80 sends loginId as the login ID, and the other listed types send it as
            // the SSO login ID.
            if (serviceType.equals("10") || serviceType.equals("80") || serviceType.equals("21") || serviceType.equals("40") || serviceType.equals("24") || serviceType.equals("70")
                    || serviceType.equals("30") || serviceType.equals("31") || serviceType.equals("92") || serviceType.equals("85") || serviceType.equals("87")) {
                if (!ssoRequest.getBodyData().getServiceType().equals("30") && !ssoRequest.getBodyData().getServiceType().equals("31")) {
                    if (ssoRequest.getBodyData().getServiceType().equals("80")) {
                        ssoRequest.getBodyData().setLoginID(Uri.encode(loginId));
                    } else {
                        ssoRequest.getBodyData().setSSOLoginID(Uri.encode(loginId));
                    }
                } else {
                    ssoRequest.getBodyData().setLoginID(Uri.encode(userLoginId));
                    if (loginId != null && loginId.length() > 0) {
                        ssoRequest.getBodyData().setSSOLoginID(Uri.encode(loginId));
                    }
                }
            } else {
                ssoRequest.getBodyData().setSSOLoginID(null);
            }
            // Link channel and multi-app link values are added only for types 80, 81, 82, 85 and
            // 87, and only when they are non-empty.
            if (ssoRequest.getBodyData().getServiceType().equals("80") || ssoRequest.getBodyData().getServiceType().equals("81") || ssoRequest.getBodyData().getServiceType().equals("82") || ssoRequest
                    .getBodyData().getServiceType().equals("85") || ssoRequest.getBodyData().getServiceType().equals("87")) {
                if (linkChannelId != null && linkChannelId.length() > 0) {
                    ssoRequest.getBodyData().setLinkChannelID(linkChannelId);
                }
                if (multiAppLinkCode != null && multiAppLinkCode.length() > 0) {
                    ssoRequest.getBodyData().setMultiAppLinkCode(multiAppLinkCode);
                }
            }
            String recommendedId = (String) paramMap.get("recommended_id");
            if (recommendedId != null && recommendedId.length() > 0) {
                paramMap.remove("recommended_id");
                ssoRequest.getBodyData().setRecommendedID(recommendedId);
            }
            // Except for type 92, in-app mode is "Y" when a custom-tabs package was found,
            // otherwise "N".
            if (!ssoRequest.getBodyData().getServiceType().equals("92")) {
                ssoRequest.getBodyData().setEnableInapp(customTabsPkgName == null ? "N" : "Y");
            }
            // A failed validation falls through to the shared failure send with
            // COMMON_ERROR_INVAILD_PARAM.
            if (!CloudUtils.validateRequest(ssoRequest, ssoRequest.getBodyData().getServiceType())) {
                lastResult = ResultCode.COMMON_ERROR_INVAILD_PARAM;
            } else {
                // The start time goes to the listener and into the failure log, so the call's
                // elapsed time can be reported.
                long sTime = System.currentTimeMillis();
                final String[] extraParams = new String[2];
                String url = "/auth/authorize.do";
                // The send result becomes lastResult. Only a non-success result is reported here;
                // on success the listener finishes the flow.
                SSOInterface.lastResult = ssoInterface.requestWebView(this.ssoRequest, url, new AuthorizeResponseListener(this, aesKey, sTime, extraParams));
                if (SSOInterface.lastResult != ResultCode.COMMON_SUCCESS) {
                    SsoLog.logApiCall("_SSOPER_", "API Call", "fail", SSOInterface.packageName, "/auth/authorize.do [" + SSOInterface.lastResult.code + "]," + (System.currentTimeMillis() - sTime));
                    SSOInterface.sendAndReset(callback);
                }
                // Returning here skips the final send, which would otherwise report the result a
                // second time.
                return;
            }
        }
        // Reached only after an RSA-key failure or a validation failure, both of which leave
        // lastResult set.
        SSOInterface.lastResult = lastResult;
        SSOInterface.sendAndReset(callback);
    }

    public PreAuthorizeListener(SSOInterface ssoInterface, SSOInterface.ResultCallback resultCallback, String loginId, boolean localAutoLogin, EncryptedPreferences prefs, HashMap paramMap, SSORequest ssoRequest, String serviceCode, boolean changeableServiceType, boolean channelAgree, String userLoginId, String linkChannelId, String multiAppLinkCode) {
        this.ssoInterface = ssoInterface;
        this.callback = resultCallback;
        this.loginId = loginId;
        this.localAutoLogin = localAutoLogin;
        this.prefs = prefs;
        this.paramMap = paramMap;
        this.ssoRequest = ssoRequest;
        this.serviceCode = serviceCode;
        this.changeableServiceType = changeableServiceType;
        this.channelAgree = channelAgree;
        this.userLoginId = userLoginId;
        this.linkChannelId = linkChannelId;
        this.multiAppLinkCode = multiAppLinkCode;
    }
}
