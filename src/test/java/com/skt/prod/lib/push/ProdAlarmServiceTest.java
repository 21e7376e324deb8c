package com.skt.prod.lib.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.push.token.PushTokenManager;
import app.service.ServiceType;
import app.web.cookie.WebHelper;

import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.lib.push.gcm.RegistrationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The push token's refresh alarm and the GCM registration's retry alarm start ProdAlarmService. */
@RunWith(RobolectricTestRunner.class)
public class ProdAlarmServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);

    @Test
    public void theTokenAndRetryAlarmsReachTheService() throws Exception {
        ((CloudPreferenceManager) CloudPreferenceManager.getInstance())
                .saveLoginInfo(77L, 5L, 9L, 100L, "user@example.com", "auth-key", true);
        ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).saveTokens("AOM-1", "GCM-1", "3.5.0");

        // Tokens the server already has: nothing to upload, so the next refresh is an alarm.
        ((PushTokenManager) WebHelper.cache).updateDeviceInfo("AOM-1", "GCM-1", true);
        fire("com.skt.prod.base.lib.ALARM_UPDATE_PUSH_TOKEN");
        assertEquals(ProdAlarmService.class.getName(),
                jobs.getPendingJob(ServiceType.RETRY_ALARM_SERVICE.code).getService().getClassName());
        jobs.cancelAll();

        // The registration (GcmManager.register's work) fails: the host has no push service to answer.
        Robolectric.setupService(RegistrationIntentService.class)
                .onHandleWork(new Intent().putExtra("PLAY_SERVICE_CHECK_RESULT", 0));
        fire("com.skt.prod.base.lib.ALARM_GCM_RETRY");
        assertEquals(ProdAlarmService.class.getName(),
                jobs.getPendingJob(ServiceType.RETRY_ALARM_SERVICE.code).getService().getClassName());
    }

    /** Waits for the alarm of this action and lets it go off. */
    private void fire(String action) throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = SignIn.await(() -> {
            for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
                if (scheduled.operation != null && action.equals(shadowOf(scheduled.operation).getSavedIntent().getAction())) {
                    return scheduled;
                }
            }
            return null;
        });
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
