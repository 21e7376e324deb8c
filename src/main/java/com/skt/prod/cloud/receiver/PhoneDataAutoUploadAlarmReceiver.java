package com.skt.prod.cloud.receiver;

import android.content.Context;
import android.content.Intent;

import com.skt.prod.cloud.workers.PhoneDataAutoBackupWorker;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * onReceive가 불렸다는 자체가 Alarm이 울렸다는 것을 의미 하므로 특정 Action일 필요없다.
 */
public class PhoneDataAutoUploadAlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every delivery starts a backup; the intent is not inspected.
        PhoneDataAutoBackupWorker.Companion.enqueueBackup();
    }
}
