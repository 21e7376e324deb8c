/*
 * Continues an SSO-token login once the WebView reports on the RSA key step. On OK it logs in
 * through the file bundle, using the unified device ID and the token given at construction. On any
 * other code, or on any exception, it stores an error in SSOInterface's shared last result and
 * sends it through the callback.
 */
package app.sso.auth;

import tid.sktelecom.ssolib.SSOInterface;
import tid.sktelecom.ssolib.model.SSOToken;

public class RsaKeyCallback implements SSOInterface.WebViewCallback {
    public final FileBundle syncer;
    public final SSOToken token;
    public final SSOInterface.ResultCallback callback;

    public RsaKeyCallback(SSOInterface sso, FileBundle syncer, SSOToken token, SSOInterface.ResultCallback callback) {
        this.syncer = syncer;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public void onResult(String code, String value) {
        try {
            // The ready flag is set first, so it is set whichever branch follows.
            SSOInterface.ready = true;

            if ("OK".equals(code)) {
                String deviceId = DeviceInfo2.getUnifiedDeviceId(SSOInterface.context);
                syncer.loginWithSsoToken(deviceId, token);
            } else {
                // A non-OK code is turned into the RSA key failure so that it goes through the
                // same reporting path as other library errors.
                throw new SsoException(ResultCode.COMMON_ERROR_RSA_KEY_FAIL);
            }
        } catch (SsoException e) {
            // Library errors keep their own code; any other exception is logged and reported as
            // the unknown error.
            SSOInterface.lastResult = e.errorCode;
            SSOInterface.sendAndReset(callback);
        } catch (Exception e) {
            SsoLog.getTag();
            SsoLog.log(SsoLog.Level.ERROR, "_SSOLib_", e.getMessage());
            SSOInterface.lastResult = ResultCode.COMMON_ERROR_UNKNOWN;
            SSOInterface.sendAndReset(callback);
        }
    }
}
