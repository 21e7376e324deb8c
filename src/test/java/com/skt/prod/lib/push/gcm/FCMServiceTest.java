package com.skt.prod.lib.push.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.skt.prod.cloud.activities.main.ExternalActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import com.google.firebase.messaging.FcmBroadcastProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/** A push from the messaging service reaches the user as a notification, only when someone is signed in. */
@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {

    private static final String CLUB_INVITE =
            "{\"PUSH_TYPE\":107,\"MSG\":\"민수님이 초대했습니다\",\"DATA\":{\"CLUB_TICKET_KEY\":\"T-42\"}}";

    @Test
    public void clubInviteIsPostedForASignedInUserAndDroppedOtherwise() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        FCMService service = Robolectric.setupService(FCMService.class);

        service.onMessageReceived(push(CLUB_INVITE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());               // nobody signed in
        assertFalse(FCMService.wakeLock.isHeld());

        ((CloudPreferenceManager) CloudPreferenceManager.getInstance())
                .saveLoginInfo(77L, 5L, 9L, 100L, "user@example.com", "auth-key", true);
        service.onMessageReceived(push("{\"PUSH_TYPE\":107,\"DATA\":{\"CLUB_TICKET_KEY\":\"T-1\"}}"));
        service.onMessageReceived(push(CLUB_INVITE));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, notifications.size());               // the one without MSG was dropped
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("민수님이 초대했습니다", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse(FCMService.wakeLock.isHeld());

        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ExternalActivity.class.getName(), opened.getComponent().getClassName());
        Intent home = opened.getParcelableExtra("com.skt.prod.cloud.intent.extra.bypass_intent");
        assertNotNull(home);
        assertEquals(HomeGMActivity.TargetActivity.CLUB_TICKET,
                home.getSerializableExtra("com.skt.prod.cloud.intent.extra.target_activity"));
        assertEquals("T-42", home.getStringExtra("extra_club_ticket_key"));
    }

    @Test
    public void aMessageFromFirebaseReachesTheServiceAndItsTapOpensTheTarget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        ((CloudPreferenceManager) CloudPreferenceManager.getInstance())
                .saveLoginInfo(77L, 5L, 9L, 100L, "user@example.com", "auth-key", true);

        // As Firebase's receiver hands a message on: it finds the app's service by its action.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                .putExtras(push(CLUB_INVITE).toIntent().getExtras());
        new FcmBroadcastProcessor(app).process(message);
        Intent started = null;
        for (long end = System.currentTimeMillis() + 10_000; started == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(FCMService.class.getName(), started.getComponent().getClassName());

        ServiceController<FCMService> service = Robolectric.buildService(FCMService.class, started).create();
        service.startCommand(0, 1);
        for (long end = System.currentTimeMillis() + 10_000; notifications.size() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, notifications.size());

        Intent tap = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        Robolectric.buildActivity(ExternalActivity.class, tap).create();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeGMActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HomeGMActivity.TargetActivity.CLUB_TICKET,
                home.getSerializableExtra("com.skt.prod.cloud.intent.extra.target_activity"));
    }

    private static RemoteMessage push(String payload) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "1234567890");
        bundle.putString("google.message_id", "m-1");
        bundle.putString("payload", payload);
        return new RemoteMessage(bundle);
    }
}
