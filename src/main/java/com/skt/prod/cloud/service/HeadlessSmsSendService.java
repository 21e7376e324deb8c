/*
 * Handles respond-via-message requests. When this app is the default SMS app and the intent action
 * is ACTION_RESPOND_VIA_MESSAGE, it opens ResetDefaultSmsActivity. While PhoneDataManager reports
 * an MMS sync, it shows a progress toast instead. The service then stops itself in every case and
 * asks not to be restarted.
 */
package com.skt.prod.cloud.service;

import android.app.Service;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.message.ResetDefaultSmsActivity;

import app.backup.module.PhoneDataManager;
import app.toast.CloudToast;
import app.util.Utilities;
import app.util2.Logger;

public class HeadlessSmsSendService extends Service {

    public HeadlessSmsSendService() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("HeadlessSmsSendService", "HeadlessSmsSendService");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // KK Only
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            stopSelf();
            return START_NOT_STICKY;
        }

        if (  Utilities.isDefaultSmsApp()
           && TelephonyManager.ACTION_RESPOND_VIA_MESSAGE.equals(intent.getAction())) {
            // During an MMS sync the activity is not opened; the user only sees the toast.
            if(!((PhoneDataManager) PhoneDataManager.getInstance()).isMmsSyncing()) {
                Intent regularActivity = new Intent(this, ResetDefaultSmsActivity.class);
                regularActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // NEW_TASK is required to start an activity from a service context.
                regularActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(regularActivity);
            } else {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.info("HeadlessSmsSendService", "showToast()");
                }
                CloudToast.show(R.string.message_default_sms_progress_desc_and, Toast.LENGTH_SHORT);
            }
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Not a bindable service for our purposes.
        return null;
    }
}
