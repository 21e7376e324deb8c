package com.cysanix.clink.api.defaultsms;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cysanix.clink.libraries.utils.MLog;

/**
 * The "respond via message" service a default SMS app must declare: sends the quick reply text
 * of a declined call as an SMS to the caller.
 */
public class ClinkSendResponseViaMessage extends IntentService {

	public ClinkSendResponseViaMessage() {
		super("ClinkSendResponseViaMessage");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || !TelephonyManager.ACTION_RESPOND_VIA_MESSAGE.equals(intent.getAction())) {
			return;
		}
		Uri data = intent.getData();
		String text = intent.getStringExtra(Intent.EXTRA_TEXT);
		String recipient = data != null ? data.getSchemeSpecificPart() : null;
		if (TextUtils.isEmpty(recipient) || TextUtils.isEmpty(text)) {
			MLog.e("ClinkSendResponseViaMessage: no recipient or text");
			return;
		}
		int comma = recipient.indexOf(',');
		if (comma >= 0) {
			recipient = recipient.substring(0, comma);
		}
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendMultipartTextMessage(recipient, null, smsManager.divideMessage(text), null, null);
	}
}
