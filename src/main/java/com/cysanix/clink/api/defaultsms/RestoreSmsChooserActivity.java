package com.cysanix.clink.api.defaultsms;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.Telephony;

/**
 * Asks the user to make this app the default SMS app, which a message restore needs, and reports
 * through the "receiver" extra whether it now is (result code 0, boolean "result").
 */
public class RestoreSmsChooserActivity extends Activity {
	private static final int REQUEST_DEFAULT_SMS = 1;

	private ResultReceiver receiver;
	private boolean reported;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		receiver = getIntent().getParcelableExtra("receiver");
		if (ClinkMessageUtils.isDefaultSMSApplication(this)) {
			report(true);
			return;
		}
		if (savedInstanceState != null) {
			return;
		}
		Intent request;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			RoleManager roleManager = getSystemService(RoleManager.class);
			request = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
		} else {
			request = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
			request.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
		}
		try {
			startActivityForResult(request, REQUEST_DEFAULT_SMS);
		} catch (Exception e) {
			report(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_DEFAULT_SMS) {
			report(ClinkMessageUtils.isDefaultSMSApplication(this));
		}
	}

	@Override
	protected void onDestroy() {
		// The restore waits on this answer, so leaving the screen any other way reports too.
		if (!reported && isFinishing()) {
			report(ClinkMessageUtils.isDefaultSMSApplication(this));
		}
		super.onDestroy();
	}

	private void report(boolean isDefault) {
		if (!reported) {
			reported = true;
			if (receiver != null) {
				Bundle result = new Bundle();
				result.putBoolean("result", isDefault);
				receiver.send(0, result);
			}
		}
		finish();
	}
}
