package com.skt.prod.lib.push.aom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.skt.prod.cloud.activities.main.ExternalActivity;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import app.service.ServiceType;

/** A push that the phone's AOM client broadcasts to the app becomes the app's notification. */
@RunWith(RobolectricTestRunner.class)
public class AOMReceiverTest {

    @Test
    public void aBroadcastPushIsHandedToTheServiceAndShown() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        ((CloudPreferenceManager) CloudPreferenceManager.getInstance())
                .saveLoginInfo(77L, 5L, 9L, 100L, "user@example.com", "auth-key", true);

        Intent push = new Intent("com.skt.aom.intent.receive.MESSAGE").setPackage(app.getPackageName())
                .putExtra("type", 'M')
                .putExtra("message", "{\"PUSH_TYPE\":107,\"MSG\":\"초대\",\"DATA\":{\"CLUB_TICKET_KEY\":\"T-7\"}}"
                        .getBytes(StandardCharsets.UTF_8));
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();

        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(AOMService.class.getName(),
                jobs.getPendingJob(ServiceType.AOM_SERVICE.code).getService().getClassName());

        // The job scheduler hands the work on to the service.
        Robolectric.setupService(AOMService.class).onHandleWork(push);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, notifications.size());
        Intent tap = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(ExternalActivity.class.getName(), tap.getComponent().getClassName());
    }
}
