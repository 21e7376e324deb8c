/*
 * On KitKat and later, forwards SMS_DELIVER broadcasts to SmsReceiverService under a wake lock,
 * adding the broadcast's result code.
 */
package com.skt.prod.cloud.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.skt.prod.cloud.service.SmsReceiverService;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class SmsReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // KK Version Only
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (intent.getAction().equals("android.provider.Telephony.SMS_DELIVER")) {
                // The incoming intent is reused, so the service gets the original SMS extras plus
                // the result extra.
                intent.setClass(context, SmsReceiverService.class);
                intent.putExtra("result", getResultCode());
                startWakefulService(context, intent);
            }
        }
    }
}
