package app.logcollect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util2.TelephonyUtil;

/**
 * Registered by LogCollector when an upload could not run for want of a usable network. On the
 * first connectivity change that finds the device connected, it unregisters itself and queues
 * the upload again (message 6, UPLOAD_LOG_FILE) with the action that was pending.
 */
public class ConnectionReceiver extends BroadcastReceiver {

    public final LogCollector collector;
    public final int pendingAction;

    public ConnectionReceiver(LogCollector collector, int pendingAction) {
        this.collector = collector;
        this.pendingAction = pendingAction;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TelephonyUtil.isNetworkConnected()) {
            return;
        }
        LogCollector.unregisterConnectivityReceiver(collector);
        synchronized (collector.lock) {
            LogCollector.CollectThread thread = collector.collectThread;
            if (thread != null && thread.handler != null) {
                thread.handler.sendMessage(thread.handler.obtainMessage(6, pendingAction));
            }
        }
    }
}
