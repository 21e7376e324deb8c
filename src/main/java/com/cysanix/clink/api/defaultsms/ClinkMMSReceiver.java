package com.cysanix.clink.api.defaultsms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

import com.cysanix.clink.libraries.utils.MLog;

/**
 * The MMS push receiver a default SMS app must declare. The app is the default only while a
 * message restore runs; an MMS notification arriving then is logged and not downloaded.
 */
public class ClinkMMSReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION.equals(intent.getAction())) {
			MLog.i("ClinkMMSReceiver: MMS push received while restoring, type=" + intent.getType());
		}
	}
}
