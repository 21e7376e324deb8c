package com.skt.prod.cloud.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.skt.prod.cloud.business.CloudPreferenceManager;

import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone-data backup alarm: it starts the backup work, which waits for the charger when the battery is low. */
@RunWith(RobolectricTestRunner.class)
public class PhoneDataAutoUploadAlarmReceiverTest {

    private static final String WORK = "cb_phone_data_auto_backup";

    @Test
    public void alarmRunsTheBackupWorkOrPutsItOffOnALowBattery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudPreferenceManager preferences = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
        assertEquals(0L, preferences.getLastTryPhoneDataAutoSavedTime());

        new PhoneDataAutoUploadAlarmReceiver().onReceive(app, new Intent());
        WorkInfo done = await(info -> info.getState() == WorkInfo.State.SUCCEEDED);
        assertTrue(preferences.getLastTryPhoneDataAutoSavedTime() > 0);   // the try is recorded

        preferences.put(CloudPreferenceManager.PreferenceKey.LAST_TRY_PHONE_DATA_AUTO_SAVED_TIME.toString(), 0L);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("scale", 100)
                .putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
        new PhoneDataAutoUploadAlarmReceiver().onReceive(app, new Intent());
        // put off: the run re-queues itself as other, waiting work (an hour later, on the charger)
        await(info -> info.getState() == WorkInfo.State.ENQUEUED && !info.getId().equals(done.getId()));
        assertEquals(0L, preferences.getLastTryPhoneDataAutoSavedTime());
    }

    /** The backup work that comes to match, waiting up to 10 s for the work to run. */
    private static WorkInfo await(Predicate<WorkInfo> match) throws Exception {
        WorkManager work = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            for (WorkInfo info : work.getWorkInfosForUniqueWork(WORK).get()) {
                if (match.test(info)) {
                    return info;
                }
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();    // WorkManager reports back on the main thread
        }
        throw new AssertionError("backup work not seen: " + work.getWorkInfosForUniqueWork(WORK).get());
    }
}
