/*
 * Refreshes the push device registration whenever this receiver gets a broadcast that carries an
 * action. It does so by calling updateDeviceInfo on the shared WebHelper.cache object with two
 * empty token values and false as the last argument.
 */
package com.skt.prod.lib.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.push.token.PushConstants;
import app.push.token.PushTokenManager;
import app.web.cookie.WebHelper;

import app.util2.TagLogger;

/**
 * 수신 시 PushTokenManager.updateDeviceInfo()을 강제 호출하게 함
 */
public class MyPackageReplacedReceiver extends BroadcastReceiver {
	/**
	 * The intent's action is only checked for null and logged, so any action that reaches this
	 * receiver starts the update.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && intent.getAction() != null) {
			// WebHelper.cache must hold a PushTokenManager, or the cast on the next line throws.
			TagLogger.get("MyPackageReplacedReceiver").info("Receiver started : " + intent.getAction());
			((PushTokenManager)WebHelper.cache).updateDeviceInfo(PushConstants.EMPTY, PushConstants.EMPTY, false);
		} else {
			// Reached for a null intent and also for a null action, although the message mentions
			// only the intent.
			TagLogger.get("MyPackageReplacedReceiver").info("Receiver finished without process - intent is null");
		}
	}
}
