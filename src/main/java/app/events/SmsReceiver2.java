/*
 * Broadcast receiver for SMS Retriever results that pulls a six-digit one-time code out of the
 * received message and types it into the listener fragment's auth input. The listener field must
 * be set before a broadcast arrives, and it must be an SmsRetrievedListener because it is cast to
 * one. Only a successful status with a matching message changes anything.
 */
package app.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import app.settings.fragments.SmsRetrievedListener;
import app.util2.ValidatorUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsReceiver2 extends BroadcastReceiver {

	public interface SmsListener {
	}

	public SmsListener listener;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only SMS Retriever broadcasts are handled; any other action returns at once.
		if (!intent.getAction().equals(SmsRetriever.SMS_RETRIEVED_ACTION)) return;
		// Without a listener there is no input to fill, so the message is not even read.
		if (this.listener == null) return;
		if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
			Bundle extras = intent.getExtras();
			Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

			// Only a SUCCESS status is handled; any other status code falls out of the switch and
			// does nothing.
			switch(status.getStatusCode()) {
				case CommonStatusCodes.SUCCESS:
					// Get SMS message contents
					String message = (String)extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);

					// Captures exactly six digits in square brackets after a fixed label, for
					// example the label, a space and [123456] gives 123456; only the first match
					// is used.
					Pattern p = Pattern.compile("인증번호 \\[([0-9]{6})\\]");
					Matcher m = p.matcher(message);
					String code = null;

					if (m.find()) {
						final String oneTimeCode = m.group(1);

						if (!ValidatorUtil.isBlank(oneTimeCode)) {
							code = oneTimeCode;
						}
					}

					if (!TextUtils.isEmpty(code)) {
						// The cast means any other SmsListener implementation throws
						// ClassCastException here.
						SmsRetrievedListener smsRetrievedListener = (SmsRetrievedListener) this.listener;
						final EditText codeInput = smsRetrievedListener.fragment.authInput;
						// The code is written only into an existing, enabled input, and the cursor
						// is then placed after its last character.
						if (codeInput != null && codeInput.isEnabled()) {
							smsRetrievedListener.fragment.authInput.setText(code);
							smsRetrievedListener.fragment.authInput.setSelection(smsRetrievedListener.fragment.authInput.getEditableText().length());
						}
					}
			}
		}
	}
}
