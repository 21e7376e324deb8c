package com.skt.prod.lib.push.aom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.util2.TagLogger;

/**
 * Broadcast receiver for aom info
 */
public class AOMReceiver extends BroadcastReceiver {
    static {
        TagLogger.get("AOMReceiver");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // ignore service disabled cause of 'safe mode'
        PackageManager pm = context.getPackageManager();
        if(pm.isSafeMode()) {
            return;
        }

		// intent or its action may be null
		if (intent == null || intent.getAction() == null)
			return;
        AOMService.enqueueService(context, intent);
    }
}
