package com.skt.prod.cloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import app.cache.di.CloudNotificationManager;
import app.network.NetworkStatus;
import app.network.NetworkStatusManager;

/**
 * Device state changes: a locale change re-creates the notification channels so their names and
 * descriptions follow the new language; an airplane mode change tells the network listeners to
 * look at the network again.
 */
public class DeviceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            new CloudNotificationManager(context.getApplicationContext());
        } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
            NetworkStatusManager manager = NetworkStatusManager.getInstance();
            for (NetworkStatus.Listener listener : new ArrayList<>(manager.listeners)) {
                listener.onNetworkChanged();
            }
        }
    }
}
