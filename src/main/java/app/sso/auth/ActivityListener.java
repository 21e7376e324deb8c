package app.sso.auth;

import java.util.HashMap;
import java.util.List;

import tid.sktelecom.ssolib.CustomTabAuthResultActivity;
import tid.sktelecom.ssolib.model.LoginWithWebviewParam;
import tid.sktelecom.ssolib.model.SSOToken;

/**
 * Passes the results of the code login started by CustomTabAuthResultActivity on to the pending
 * custom tab callback: results go to onResult, a service redirect to onRetry. Nothing is passed
 * when no callback is pending.
 */
public class ActivityListener implements FileBundle.ResultListener {

    public final CustomTabAuthResultActivity activity;

    public ActivityListener(CustomTabAuthResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ResultCode resultCode, HashMap<String, String> dicCallbackOut) {
        CustomTabAuthResultActivity.ResultCallback callback = CustomTabAuthResultActivity.pendingCallback;
        if (callback != null) {
            ((CustomTabAuthResultActivity.AuthResultCallback) callback).onResult(resultCode, dicCallbackOut);
        }
    }

    @Override
    public void onResult(ResultCode resultCode, HashMap<String, String> dicCallbackOut, String loginId) {
        onResult(resultCode, dicCallbackOut);
    }

    @Override
    public void onTokenListResult(ResultCode resultCode, HashMap<String, Object> dicCallbackOut, List<SSOToken> ssoTokenList) {
    }

    @Override
    public void onServiceRedirect(LoginWithWebviewParam loginParam, String errorCode) {
        CustomTabAuthResultActivity.ResultCallback callback = CustomTabAuthResultActivity.pendingCallback;
        if (callback != null) {
            ((CustomTabAuthResultActivity.AuthResultCallback) callback).onRetry(loginParam);
        }
    }
}
