/*
 * Holds the state for one bind, sync and unbind cycle. bind stores the target package and params,
 * then starts BindTask on a new thread. When Android delivers the connection, a SyncTokenTask
 * thread runs the sync and calls unbind when it finishes. The bound flag lets unbind skip
 * unbindService when no connection is recorded.
 */
package sso.sync;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.sso.auth.SsoLog;
import app.sso.auth.TokenSyncTask;

public class ServiceConnector implements ServiceConnection {

    public Context context;
    public TokenSyncTask callback;
    public String targetPackage;
    public Object[] params;
    public boolean bound = false;

    public ServiceConnector(Context context, TokenSyncTask callback) {
        this.callback = callback;
        this.context = context;
    }

    public void unbind() {
        try {
            SsoLog.logDebug("_BIND_, call unbindService");
            // Only unbinds while a connection is recorded; any exception from unbindService is
            // logged, not thrown.
            if (this.bound) {
                SsoLog.logDebug("_BIND_, unbindService");
                this.context.unbindService(this);
                this.bound = false;
            }
        } catch (Exception e) {
            SsoLog.logWarn(e.toString());
        }
    }

    /**
     * SyncTokenTask copies targetPackage and params from this object only when the connection
     * arrives, so a later bind call made before then replaces them.
     */
    public void bind(String target, Object[] params) {
        SsoLog.logDebug(target);
        this.targetPackage = target;
        this.params = params;
        new Thread(new BindTask(this)).start();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        SsoLog.logDebug("onServiceConnected name=" + name.getPackageName());
        new Thread(new SyncTokenTask(this, name, binder)).start();
        SsoLog.logDebug("_BIND_, bindService");
        this.bound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        SsoLog.logDebug("onServiceDisconnected name=" + name.getPackageName());
        // Clears bound so a later unbind does not call unbindService for a lost connection.
        this.bound = false;
    }
}
