package com.skt.prod.lib.push;

import android.content.Context;
import android.content.Intent;

import app.service.ServiceType;
import app.push.token.PushTokenManager;
import app.util2.ValidatorUtil;
import app.web.cookie.WebHelper;

import h0.d.b;
import h0.d.c;

import z.h.h.d;
import z.h.h.o;

/**
 * Handles alarm intents that update the push token or retry the GCM token sync.
 */
public class ProdAlarmService extends o {
	public static b log = c.a("ProdAlarmService");

	/**
	 * Enqueue push service
	 *
	 * @param context
	 * @param intent
	 *            Intent to send
	 */
	public static void enqueueService(Context context, Intent intent) {
		intent.setClass(context, ProdAlarmService.class);

		d.a(context, ProdAlarmService.class, ServiceType.RETRY_ALARM_SERVICE.code, intent);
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
            if (log.b())
                log.a("[handleBroadcastIntent] broadcastIntent is null");
            return;
        }

        String action = broadcastIntent.getAction();
        if (ValidatorUtil.isEmpty(action)) {
            if (log.b())
                log.a("[handleBroadcastIntent] action is null");
            return;
        }

        if (action.equals("com.skt.prod.base.lib.ALARM_UPDATE_PUSH_TOKEN")) {
            String aom  = broadcastIntent.getStringExtra("aom_token");
            String gcm = broadcastIntent.getStringExtra("gcm_token");
            ((PushTokenManager)WebHelper.cache).updateDeviceInfo(aom, gcm, true);

        } else if (action.equals("com.skt.prod.base.lib.ALARM_GCM_RETRY")) {

            ((PushTokenManager)WebHelper.cache).tokenSync.retry();
        }
    }

	@Override
	public void a(Intent intent) {
        handleBroadcastIntent(intent);
	}
}
