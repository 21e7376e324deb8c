package com.cysanix.clink.api.defaultsms;

import android.content.Context;
import android.provider.Telephony;

/** Checks on the device's default messaging app. */
public class ClinkMessageUtils {

	/** True when this app is the default SMS app. */
	public static boolean isDefaultSMSApplication(Context context) {
		String defaultPackage = Telephony.Sms.getDefaultSmsPackage(context);
		return context.getPackageName().equals(defaultPackage);
	}
}
