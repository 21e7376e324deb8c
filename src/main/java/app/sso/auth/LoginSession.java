/*
 * Starts a login by first syncing third-party tokens. LoginSession only holds a context, request
 * parameters and a result callback. Its inner LoginThread needs an enclosing LoginSession instance
 * to be created. Its run() wires one SSOInterface, a SyncCallback and a TokenSyncTask together,
 * empties the token database and requests a type-4 sync. The login itself goes on in
 * SyncCallback.onResult once that sync completes.
 */
package app.sso.auth;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import tid.sktelecom.ssolib.SSOInterface;
import tid.sktelecom.ssolib.model.SSOThirdPartyRequest;
import tid.sktelecom.ssolib.model.SSOToken;

public class LoginSession
{
    public Context context;
    public HashMap<String, String> params;
    public SSOInterface.ResultCallback callback;

    public LoginSession(Context context, HashMap<String, String> params, SSOInterface.ResultCallback callback)
    {
        this.context = context;
        this.params = params;
        this.callback = callback;
    }
//__________________________
    public class LoginThread extends Thread
    {
        public Context context;
        public HashMap<String, String> params;
        public SSOInterface.ResultCallback callback;

        public LoginThread(Context context, HashMap<String, String> params,
                SSOInterface.ResultCallback callback)
        {
            this.context = context;
            this.params = params;
            this.callback = callback;
        }
//__________________________
        public void run()
        {
            // This same SSOInterface is used later by SyncCallback for loginWithTokenList and by
            // LoginWebviewTask for the webview login.
            final SSOInterface ssoInterface = new SSOInterface();

            SyncCallback syncCallback = new SyncCallback(this, ssoInterface);

            TokenSyncTask syncTokenTask = new TokenSyncTask(context, syncCallback);

            String tokenMap = null;

            // Passing null leaves the new task's token map empty, so merging starts from nothing.
            syncTokenTask.parseTokenMap(tokenMap);

            // Clearing happens before the count below, so the warning reports what
            // clearTokens(false) left behind.
            SSOInterface.getDBHandler(this.context).clearTokens(false);

            ArrayList<SSOToken> list = SSOInterface.getDBHandler(this.context).getSsoTokens();

            AppLog.logWarn(list.size() > 0 ? "_GET_3RD_, token database is not empty! count=" + list.size() : "_GET_3RD_, token database is empty!");

            SSOThirdPartyRequest request = new SSOThirdPartyRequest();
            // Keys missing from params yield null here.
            request.setClientId(params.get("client_id"));
            request.setClientSecret(params.get("client_secret"));
            request.setNonce(params.get("nonce"));
            request.setServerUrl(SsoConfig.getHostUrl());
            request.setTimestamp(Long.toString(System.currentTimeMillis()));
            String strReq = request.getJsonString();

            // sync type 4 fetches the third-party tokens (_GET_3RD_)
            syncTokenTask.requestSync(4, strReq);
        }
//__________________________
    }
//__________________________
}
