/*
 * Hands the login thread's callback to SSOInterface.sendAndReset; SyncCallback posts this to the
 * main looper after a failed token login.
 */
package app.sso.auth;

import tid.sktelecom.ssolib.SSOInterface;

public class ResultNotifier implements Runnable {
    final public SyncCallback syncCallback;

    public ResultNotifier(SyncCallback syncCallback) {
        this.syncCallback = syncCallback;
    }

    @Override
    public void run() {
        SSOInterface.sendAndReset(syncCallback.loginThread.callback);
    }
}
