/*
 * Runs on its own thread to bind to the ReceiverService class inside the connector's target
 * package, copying the context, callback and package from the ServiceConnector when constructed.
 * If the bind fails, it logs the time since the callback's last sync and reports failure with no
 * tokens to the callback. If it succeeds, it only logs, and ServiceConnector.onServiceConnected
 * carries the work on.
 */
package sso.sync;

import android.content.Context;
import android.content.Intent;

import app.sso.auth.SsoLog;
import app.sso.auth.TokenSyncTask;

import tid.sktelecom.ssolib.service.ReceiverService;

public class BindTask implements Runnable {

    public TokenSyncTask callback;
    public ServiceConnector connector = null;
    public Context context;
    public String packageName;

    public BindTask(ServiceConnector connector) {
        this.connector = connector;
        this.context = connector.context;
        this.callback = connector.callback;
        this.packageName = connector.targetPackage;
    }

    @Override
    public void run() {
        boolean useSvc;
        Intent i = new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setClassName(this.packageName,
                ReceiverService.class.getName());

        // BIND_AUTO_CREATE starts the remote service if needed; a true result only means the bind
        // was requested, and the connection arrives later through onServiceConnected.
        useSvc = this.context.bindService(i, this.connector, Context.BIND_AUTO_CREATE);
        if (!useSvc) {
            SsoLog.logApiCall("_SSOPER_", "Bind", "fail",
                    this.context.getApplicationInfo().packageName,
                    this.packageName + ","
                            + (System.currentTimeMillis() - this.callback.lastSyncTime));
            SsoLog.logDebug("bind fail:" + this.packageName + ", class=" + ReceiverService.class.getName());
            if (this.callback != null) {
                this.callback.onSyncComplete(false, this.packageName, null);
            }
            return;
        }

        SsoLog.logDebug("bind:" + this.packageName);
    }
}
