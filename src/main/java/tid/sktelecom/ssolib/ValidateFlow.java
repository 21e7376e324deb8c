/*
 * Builds and sends the SSO validate request once the previous step reports OK. It loads the stored
 * credential for tokenId, which is an access token when CloudUtils reports the unified migration
 * and an SSO token otherwise. It encrypts that credential with a new AES cipher and wraps the
 * cipher's key with the RSA public key kept in the encrypted prefs. Once device info and flags are
 * filled in and the request passes CloudUtils.validateRequest, it is posted as JSON, and
 * ValidateResponseListener handles the reply using this object's fields. Every early exit sets
 * lastResult and calls sendAndReset on the callback.
 */
package tid.sktelecom.ssolib;

import android.content.Context;
import android.text.TextUtils;

import app.util.CloudUtils;

import app.sso.auth.AesCipher;
import app.sso.auth.AppLog;
import app.sso.auth.DeviceInfo2;
import app.sso.auth.ResultCode;
import app.sso.auth.HexUtil;

import j0.a.a.sso_storage.EncryptedPreferences;

import sso.http.HttpRequester;
import sso.http.ResultDispatcher;

import tid.sktelecom.ssolib.model.SSORequest;
import tid.sktelecom.ssolib.model.SSOToken;

import java.security.PublicKey;

public class ValidateFlow implements SSOInterface.WebViewCallback {

    @Override
    public void onResult(String result, String data) {
        if (!"OK".equals(result)) {
            // A non-OK result from the step before is reported as RSA_KEY_FAIL, and no request is
            // sent.
            SSOInterface.lastResult = ResultCode.COMMON_ERROR_RSA_KEY_FAIL;
            SSOInterface.sendAndReset(callback);
            return;
        }

        AesCipher cipher = null;
        String sessionKey;
        // The access token is read in both branches; in the unmigrated branch it may still be
        // non-empty, and it is then sent along with the SSO token.
        String accessToken = SSOInterface.getDBHandler(context).getAccessToken(tokenId);
        SSOToken ssoToken = null;

        if (CloudUtils.isMigratedToUnified(SSOInterface.context)) {
            if (TextUtils.isEmpty(accessToken)) {
                SSOInterface.lastResult = ResultCode.COMMON_ERROR_NO_TOKENS;
                SSOInterface.sendAndReset(callback);
                return;
            }
        } else {
            ssoToken = SSOInterface.getDBHandler(SSOInterface.context).getSsoToken(tokenId, localAutoLogin);
            if (ssoToken == null) {
                SSOInterface.lastResult = ResultCode.COMMON_ERROR_NO_TOKENS;
                SSOInterface.sendAndReset(callback);
                return;
            }
        }

        try {
            cipher = new AesCipher(null);
            // Modulus and exponent default to empty strings; if the key can't be built, the catch
            // below reports ENCRYPT_FAIL.
            PublicKey key = HexUtil.buildPublicKey(prefs.getEncrypted("PREF_RSA_MODULUS",""), prefs.getEncrypted("PREF_RSA_EXPONENT", ""));

            if (!TextUtils.isEmpty(accessToken)) {
                String accessToken_enc = cipher.encrypt(accessToken);
                request.getBodyData().setAccessToken(accessToken_enc);
            }

            if(ssoToken != null) {
                String ssoToken_enc = cipher.encrypt(ssoToken.getSSOToken());

                request.getBodyData().setSSOSessionID(ssoToken.getSessionID());
                request.getBodyData().setSSOToken(ssoToken_enc);
            }

            // the AES session key is sent to the server wrapped with its RSA public key
            sessionKey = HexUtil.encryptRsa(cipher.keyString, key);

        } catch (Exception e) {
            AppLog.logError(e.getMessage());
            SSOInterface.lastResult = ResultCode.COMMON_ERROR_ENCRYPT_FAIL;
            SSOInterface.sendAndReset(callback);
            return;
        }

        request.setClientType("ANDROID");
        request.getDeviceInfo().setImei(DeviceInfo2.getImei(SSOInterface.context));
        request.getDeviceInfo().setDeviceId(DeviceInfo2.getDeviceId(SSOInterface.context, true));
        request.getDeviceInfo().setAppName(SSOInterface.packageName);

        request.getBodyData().setSessionKey(sessionKey);
        // KID comes from the same encrypted prefs as the modulus and exponent and defaults to
        // null.
        request.getBodyData().setKID(prefs.getEncrypted("PREF_RSA_KID", null));

        request.getBodyData().setLocalAutoLoginYN(localAutoLogin ? "Y":"N");

        String valid = "2004";
        // A request rejected by CloudUtils.validateRequest for "2004" ends as INVAILD_PARAM before
        // any network call.
        if(!CloudUtils.validateRequest(request, valid)) {
            SSOInterface.lastResult = ResultCode.COMMON_ERROR_INVAILD_PARAM;
            SSOInterface.sendAndReset(callback);
            return;
        }

        HttpRequester req = new HttpRequester(SSOInterface.context);
        req.addParamsFromJson(request.getJsonString());

        // accessToken is passed on so the reply handler can tell whether an access token or an SSO
        // token was sent, and which one to delete if the server marks it invalid.
        req.request("/sso/api/v1/ssovalidate.do", HttpRequester.RequestMethod.SEND_TYPE_JSON, new ResultDispatcher(new ValidateResponseListener(ValidateFlow.this, accessToken)));
    }

    /**
     * localAutoLogin selects which stored SSO token is read and is sent as a Y/N flag; startTime
     * is later used by the reply handler for elapsed-time logging.
     */
    public ValidateFlow(final SSOInterface sso, final SSOInterface.ResultCallback callback, final Context context, final String tokenId, final boolean localAutoLogin, final EncryptedPreferences prefs, final SSORequest request, final long startTime) {
        this.callback = callback;
        this.context = context;
        this.tokenId = tokenId;
        this.localAutoLogin = localAutoLogin;
        this.prefs = prefs;
        this.request = request;
        this.startTime = startTime;
    }

    public final SSOInterface.ResultCallback callback;
    public final Context context;
    public final String tokenId;
    public final boolean localAutoLogin;
    public final EncryptedPreferences prefs;
    public final SSORequest request;
    public final long startTime;

}
