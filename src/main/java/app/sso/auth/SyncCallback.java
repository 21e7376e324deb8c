/*
 * Receives the outcome of a TokenSyncTask sync and chooses how to log in. Only sync type 4 is
 * acted on. With no stored SSO tokens it posts a webview login to the main looper. Otherwise it
 * tries a token-list login on the calling thread and, if that fails, reports the failure on the
 * main thread.
 */
package app.sso.auth;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import sso.sync.ResultCallback;
import tid.sktelecom.ssolib.SSOInterface;
import tid.sktelecom.ssolib.model.SSOToken;

public class SyncCallback implements ResultCallback
{
    final public LoginSession.LoginThread loginThread;
    final public SSOInterface ssoInterface;

    public SyncCallback(LoginSession.LoginThread loginThread, SSOInterface ssoInterface) {
        this.loginThread = loginThread;
        this.ssoInterface = ssoInterface;
    }

    @Override
    public void onResult(int syncType, boolean status, String[] value) {
        AppLog.logDebug("SyncTokenTask syncType=" + syncType + ", Status=" + status + ", Value=" + value);
        if(syncType == 4)
        {
            AppLog.logDebug("_GET_3RD_, run internalSsoLogin after GET_3RD");

            ArrayList<SSOToken> list = SSOInterface.getDBHandler(loginThread.context).getSsoTokens();
            // With no stored tokens the token-list login has nothing to use, so the webview login
            // is posted instead.
            if(list.size() == 0)
            {
                AppLog.logDebug("_GET_3RD_, token list empty.... loginWithWebview");
                new Handler(Looper.getMainLooper()).post(new LoginWebviewTask(this));
            }
            else
            {
                AppLog.logDebug("_GET_3RD_, token list not empty.... internalSsoLogin");
                SSOInterface.lastResult = ssoInterface.loginWithTokenList(loginThread.params, list, loginThread.callback);
                if(SSOInterface.lastResult == ResultCode.COMMON_SUCCESS)
                    return;

                // sendAndReset always runs on the main thread: it is called directly when already
                // there, otherwise it is posted through ResultNotifier.
                if(Looper.myLooper() == Looper.getMainLooper())
                    SSOInterface.sendAndReset(loginThread.callback);
                else
                    new Handler(Looper.getMainLooper()).post(new ResultNotifier(this));
            }
        }
    }
}
