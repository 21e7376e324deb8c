package com.skt.prod.cloud.activities.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.main.SendTo;
import com.skt.prod.cloud.activities.main.SplashActivity;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Links and shares from outside are handed to the screen they name, for a signed-in user only. */
@RunWith(RobolectricTestRunner.class)
public class ShareSchemeActivityTest {

    @Test
    public void signedOutUserGetsTheAppInsteadOfTheLink() {
        Activity activity = open(view("cloudapp://share_club/CLUB-KEY"));
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());   // the link itself is not followed
    }

    @Test
    public void linksAndSharesGoToTheirScreensAndBadLinksGoNowhere() {
        ((CloudPreferenceManager) CloudPreferenceManager.getInstance())
                .saveLoginInfo(77L, 5L, 9L, 100L, "user@example.com", "auth-key", true);

        Intent club = started(view("cloudapp://share_club/CLUB-KEY"));
        assertEquals(HomeGMActivity.class.getName(), club.getComponent().getClassName());
        assertEquals(HomeGMActivity.TargetActivity.CLUB_TICKET, target(club));
        assertEquals("CLUB-KEY", club.getStringExtra("extra_club_ticket_key"));

        Intent link = started(view("cloudapp://share_link/x/LINK-KEY"));
        assertEquals(HomeGMActivity.TargetActivity.DOWNLOAD_TO_CLOUD, target(link));

        Intent page = started(view("cloudapp://open_page/settings?tab=2"));
        assertEquals(HomeGMActivity.TargetActivity.OPEN_PAGE, target(page));
        assertEquals("settings", page.getStringExtra("com.skt.prod.cloud.intent.extra.page"));
        assertEquals("cloudapp://open_page/settings?tab=2", page.getStringExtra("com.skt.prod.cloud.intent.extra.uri"));

        for (String bad : new String[] {"cloudapp://open_page/a/b", "cloudapp://unknown/KEY", "cloudapp://share_club"}) {
            Activity activity = open(view(bad));
            assertTrue(activity.isFinishing());
            assertNull(bad, shadowOf(activity).getNextStartedActivity());
        }

        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        Intent sent = started(share);
        assertEquals(SendTo.class.getName(), sent.getComponent().getClassName());
        assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private static Activity open(Intent intent) {
        return Robolectric.buildActivity(ShareSchemeActivity.class, intent).create().get();
    }

    private static Intent started(Intent intent) {
        Activity activity = open(intent);
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Object target(Intent intent) {
        return intent.getSerializableExtra("com.skt.prod.cloud.intent.extra.target_activity");
    }
}
