package com.cysanix.clink.api.defaultsms;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.skt.prod.cloud.service.SmsReceiverService;

/**
 * Receives SMS delivered to the app while it is the default SMS app (during a message restore)
 * and hands them to SmsReceiverService, which stores them in the inbox.
 */
public class ClinkSMSReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(intent.getAction())) {
			intent.setClass(context, SmsReceiverService.class);
			intent.putExtra("result", getResultCode());
			startWakefulService(context, intent);
		}
	}
}
