package com.skt.prod.lib.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.service.ServiceType;
import app.push.token.PushTokenManager;
import app.util2.ValidatorUtil;
import app.web.cookie.WebHelper;

import app.util2.TagLogger;

import androidx.core.app.JobIntentService;

/**
 * Handles alarm intents that update the push token or retry the GCM token sync.
 */
public class ProdAlarmService extends JobIntentService {
	public static TagLogger log = TagLogger.get("ProdAlarmService");

	/**
	 * Enqueue push service
	 *
	 * @param context
	 * @param intent
	 *            Intent to send
	 */
	public static void enqueueService(Context context, Intent intent) {
		intent.setClass(context, ProdAlarmService.class);

		JobIntentService.enqueueWork(context, ProdAlarmService.class, ServiceType.RETRY_ALARM_SERVICE.code, intent);
	}

	/**
	 * Handle alarm intents
	 * - register token
	 * - token sync
	 *
	 * @param broadcastIntent Intent to handle.
	 */
    public void handleBroadcastIntent(Intent broadcastIntent) {
        if (broadcastIntent == null) {
            if (log.isErrorEnabled())
                log.error("[handleBroadcastIntent] broadcastIntent is null");
            return;
        }

        String action = broadcastIntent.getAction();
        if (ValidatorUtil.isEmpty(action)) {
            if (log.isErrorEnabled())
                log.error("[handleBroadcastIntent] action is null");
            return;
        }

        if (action.equals("com.skt.prod.base.lib.ALARM_UPDATE_PUSH_TOKEN")) {
            String aom  = broadcastIntent.getStringExtra("aom_token");
            String gcm = broadcastIntent.getStringExtra("gcm_token");
            ((PushTokenManager)WebHelper.cache).updateDeviceInfo(aom, gcm, true);

        } else if (action.equals("com.skt.prod.base.lib.ALARM_GCM_RETRY")) {

            ((PushTokenManager)WebHelper.cache).tokenSync.register();
        }
    }

	@Override
	public void onHandleWork(Intent intent) {
        handleBroadcastIntent(intent);
	}

	/** Receives the token and GCM retry alarms and hands them on to the service. */
	public static class AlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			enqueueService(context, intent);
		}
	}
}
