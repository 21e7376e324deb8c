/*
 * Handles incoming broadcasts by reading the intent action and returning when it is null.
 */
package com.skt.prod.cloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WakeupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        if(action == null) {
            return;
        }

    }

}
