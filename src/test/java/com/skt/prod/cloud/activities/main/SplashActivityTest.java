package com.skt.prod.cloud.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.base.AppContext;
import app.browse.main.MainContentFragment;
import app.di.activities.AppComponent;
import app.startup.BaseCloudApplication;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The launch: SplashActivity under CloudApplication hands on to home, which sends a signed-out user to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashHandsOnToHomeAndHomeToSignIn() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CloudApplication);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_DELAY_MS));

        Intent home = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(HomeGMActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        HomeGMActivity homeActivity = Robolectric.buildActivity(HomeGMActivity.class, home).create().get();
        Intent next = shadowOf(homeActivity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(homeActivity.isFinishing());
    }

    @Test
    public void signedInUserStaysOnHomeWithItsTabs() {
        AppComponent component = (AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences();
        component.preferencesProvider.get().put(CloudPreferenceManager.PreferenceKey.USER_ID.toString(), 123L);

        HomeGMActivity home = Robolectric.buildActivity(HomeGMActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MainContentFragment));
    }
}
