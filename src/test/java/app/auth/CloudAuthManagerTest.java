package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Pair;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.base.ResetProgressActivity;
import com.skt.prod.cloud.activities.setting.SettingActivity;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import java.util.ArrayList;
import java.util.List;

import membership.api.LoginApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The signed-in session: kept at sign-in, wiped by a reset, and reset when the server rejects it. */
@RunWith(RobolectricTestRunner.class)
public class CloudAuthManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Signed in as the sign-in stores it, without the services that start after it. */
    private static CloudAuthManager signIn() {
        CloudAuthManager auth = (CloudAuthManager) CloudAuthManager.getInstance();
        CloudPreferenceManager preferences = (CloudPreferenceManager) auth.preferences;
        preferences.saveLoginInfo(77L, 5L, 9L, 11L, "user@example.com", "auth-key", false);
        preferences.setAccessToken("at-1", "2030-01-02T03:04:05+0000");
        return auth;
    }

    @Test
    public void sessionIsKeptAtSignInAndWipedByReset() {
        CloudAuthManager auth = signIn();
        CloudPreferenceManager preferences = (CloudPreferenceManager) auth.preferences;
        assertTrue(auth.hasUserNo());
        assertEquals(77L, auth.getUserNo());
        assertEquals("at-1", auth.getAccessToken());
        assertFalse(auth.isAccessTokenInvalid());
        // A token the server dates in the past is given half an hour; an empty one must be refreshed.
        preferences.setAccessToken("at-2", "2001-01-01T00:00:00+0000");
        assertFalse(auth.isAccessTokenInvalid());
        preferences.setAccessToken("", null);
        assertTrue(auth.isAccessTokenInvalid());

        List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("com.skt.prod.cloud.AUTH_RESET_AND_ACCOUNT_DESTROY"));

        auth.reset();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(auth.hasUserNo());
        assertFalse(auth.isResetting());
        assertEquals(List.of("com.skt.prod.cloud.AUTH_RESET_AND_ACCOUNT_DESTROY"), heard);
    }

    @Test
    public void rejectedSessionIsFlaggedInBackgroundAndResetInForeground() throws Exception {
        // A screen of the app that is paused: the app is not in front.
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup().pause();
        CloudAuthManager auth = signIn();
        String expired = app.getString(R.string.error_sso_backgorund_session_expired, 51705);

        // Not in front: the reset waits, the user is told by a notification.
        auth.resetWithCode("RefreshAccessToken", 51705);
        Pair<Boolean, String> state = auth.getLoginState();
        assertTrue(state.first);
        assertEquals(expired, state.second);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(900));
        assertTrue(auth.hasUserNo());

        // The next server call is refused before anything is sent (a sent one would fail to connect).
        LoginApi api = new LoginApi(77L, "auth-key", "sso-token");
        api.run();
        assertEquals(16000, api.response.code);

        // With the screen in front, the reset screen opens and the reason is shown.
        screen.resume();
        shadowOf(app).clearNextStartedActivities();
        auth.resetWithCode("RefreshAccessToken", 51705);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ResetProgressActivity.class.getName(), next.getComponent().getClassName());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_view_common_toast);
        assertEquals(expired, toast.getText().toString());
        assertTrue(auth.isResetting());
        screen.pause().stop().destroy();

        // The reset screen wipes the session off the main thread.
        ActivityController<ResetProgressActivity> progress = Robolectric.buildActivity(ResetProgressActivity.class, next).setup();
        for (int i = 0; i < 500 && auth.isResetting(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(auth.isResetting());
        assertFalse(auth.hasUserNo());
        assertFalse(auth.getLoginState().first);
        progress.pause().stop().destroy();

        // Codes without a message of their own reset without one.
        assertNull(auth.createApiErrorBundle("Login", 16001).getString("reset_message"));
    }
}
