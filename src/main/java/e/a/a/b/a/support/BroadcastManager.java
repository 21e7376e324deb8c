package e.a.a.b.a.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * In-process broadcasts between the app's screens and services: one instance for the process,
 * backed by LocalBroadcastManager, so nothing leaves the app.
 */
public final class BroadcastManager {
    private static volatile BroadcastManager instance;

    private final LocalBroadcastManager local;

    private BroadcastManager(Context context) {
        this.local = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    public static BroadcastManager getInstance(Context context) {
        BroadcastManager result = instance;
        if (result == null) {
            synchronized (BroadcastManager.class) {
                result = instance;
                if (result == null) {
                    result = new BroadcastManager(context);
                    instance = result;
                }
            }
        }
        return result;
    }

    public static BroadcastManager from(Context context) {
        return getInstance(context);
    }

    public static BroadcastManager get(Context context) {
        return getInstance(context);
    }

    public static BroadcastManager of(Context context) {
        return getInstance(context);
    }

    public static BroadcastManager getLocalManager(Context context) {
        return getInstance(context);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        local.registerReceiver(receiver, filter);
    }

    public void register(BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        local.unregisterReceiver(receiver);
    }

    public void unregister(BroadcastReceiver receiver) {
        unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        return local.sendBroadcast(intent);
    }

    public void sendBroadcastSync(Intent intent) {
        local.sendBroadcastSync(intent);
    }
}
