package com.skt.prod.cloud.receiver;

import static app.ui.secondstep.AppLockSettingTest.settingRow;
import static app.ui.secondstep.AppLockSettingTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.ContactsContract;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.backup.module.AutoUploadAlarm;
import app.phonedata.restore.HostContactsProvider;
import e.a.a.b.a.device.SystemServices;

import com.cysanix.clink.libraries.sms.SMSImplTest.FakeSmsProvider;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.setting.SettingActivity;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.service.PhoneDataAutoUploadService;

import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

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

    @Test
    public void afterTheScheduledBackupRunsTheNextOneIsSet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(HostContactsProvider.class, ContactsContract.AUTHORITY).addContact("김철수", "01012345678");
        Robolectric.setupContentProvider(FakeSmsProvider.class, "sms");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE);
        HomeGMActivity home = SignIn.asNewUser("phone-alarm-again");
        // contacts and messages, as the kinds row stores them, and no hour
        ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).setPhoneDataAutoSaveHopeTypes(0x1 | 0x2);
        // phone-data auto save turned on by its switch, on the page the phone-data tab's "auto backup off" notice opens
        home.onNewIntent(HomeGMActivity.createTargetIntent(home, HomeGMActivity.TargetActivity.PHONE_DATA_AUTO_SAVE_SETTING, null));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, SignIn.started(SettingActivity.class)).setup().get();
        tap(settingRow(settings.getCurrentPageFragment(), R.string.setting_save_phonedata).viewHolder.switchView);

        // the alarm goes off; its work starts the upload service, which the system then runs to its end
        // (the alarm manager the app keeps: the host's first application's in this sandbox)
        ShadowAlarmManager alarms = shadowOf(SystemServices.INSTANCE.getAlarmManager());
        phoneDataAlarm(alarms).operation.send();
        await(info -> info.getState() == WorkInfo.State.SUCCEEDED);
        Intent start = SignIn.await(() -> shadowOf(app).getNextStartedService());
        PhoneDataAutoUploadService service = Robolectric.buildService(PhoneDataAutoUploadService.class, start).create().startCommand(0, 1).get();
        SignIn.await(() -> shadowOf(service).isStoppedBySelf() ? true : null);

        // the next one is set: with no hour chosen, an interval after this try
        ShadowAlarmManager.ScheduledAlarm next = phoneDataAlarm(alarms);
        assertNotNull("no phone-data alarm after the run", next);
        long lastTry = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getLastTryPhoneDataAutoSavedTime();
        assertEquals(lastTry + AutoUploadAlarm.Companion.getINTERVAL_MS(), next.getTriggerAtMs());
    }

    /** The phone-data backup's alarm among those set, or null. */
    private static ShadowAlarmManager.ScheduledAlarm phoneDataAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("com.skt.prod.cloud.activities.phone.service.auto_upload".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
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
