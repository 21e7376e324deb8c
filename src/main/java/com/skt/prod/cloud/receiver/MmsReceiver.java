package com.skt.prod.cloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.util.Log;

import app.util2.Logger;

/**
 * The MMS push receiver a default SMS app must declare. The app holds the role only while restoring
 * messages; an MMS notification arriving then is logged and not downloaded.
 */
public class MmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION.equals(intent.getAction())
                && Logger.isLoggable(Log.INFO)) {
            Logger.info("MmsReceiver", "MMS push received while default SMS app, type=" + intent.getType());
        }
    }
}
