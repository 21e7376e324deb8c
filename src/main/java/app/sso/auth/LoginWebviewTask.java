/*
 * Runs on the main looper when no SSO tokens are stored. It starts the webview login with the
 * login thread's parameters and callback and records the result in SSOInterface.lastResult. On
 * anything other than COMMON_SUCCESS it reports through sendAndReset.
 */
package app.sso.auth;

import tid.sktelecom.ssolib.SSOInterface;
import tid.sktelecom.ssolib.model.LoginWithWebviewParam;

public class LoginWebviewTask implements Runnable {
    final public SyncCallback syncCallback;

    public LoginWebviewTask(SyncCallback syncCallback) {
        this.syncCallback = syncCallback;
    }

    @Override
    public void run() {
        LoginWithWebviewParam loginParams = new LoginWithWebviewParam();
        loginParams.setServiceType("10");
        SSOInterface.lastResult = syncCallback.ssoInterface.loginWithWebviewParam(syncCallback.loginThread.params, loginParams, syncCallback.loginThread.callback);
        if(SSOInterface.lastResult == ResultCode.COMMON_SUCCESS)
            return;
        SSOInterface.sendAndReset(syncCallback.loginThread.callback);
    }
}
