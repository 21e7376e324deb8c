package com.skt.prod.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import album.folder.picker.FolderPickerFragment;

import com.skt.prod.cloud.activities.main.AuthActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.main.SplashActivity;
import com.skt.prod.cloud.activities.picker.FilePickerActivity;

import e.a.a.a.config.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.CloudServer;
import server.State;
import tid.sktelecom.ssolib.SSOActivity;

/**
 * For the start command and the tests: the replacement servers (stubs/server) in this process, the app
 * pointed at them, and a sign-in through AuthActivity as a user does it. The SSO page's part is the
 * host's here, since Robolectric's WebView runs no page: it asks the replacement's sign-in page for the
 * user's login (as the user would type it) and hands its result to the page's bridge, AndroidAppSSO, then
 * closes the SSO activity (its result is sent from onDestroy).
 */
public final class SignIn {

    private static CloudServer server;
    /** The application (so the test run) in which each login was last made, not kept from collection. */
    private static final Map<String, WeakReference<Application>> madeIn = new HashMap<>();
    /** The home screen of the last sign-in. */
    private static ActivityController<HomeGMActivity> home;

    private SignIn() {
    }

    /** The replacement of this test sandbox (started once), with the app pointed at it. */
    public static synchronized CloudServer server() throws IOException {
        if (server == null) {
            server = CloudServer.start(0);
        }
        System.setProperty(AppConfig.SERVER_PROPERTY, server.baseUrl());
        return server;
    }

    /**
     * Makes the login free for a new user when a user of it was made in another test (its own
     * application) or in a failed run of this one that is run again: that user's login is moved aside.
     */
    public static void newLogin(String loginId) throws IOException {
        State state = server().state;
        Application now = RuntimeEnvironment.getApplication();
        synchronized (state) {
            State.User earlier = state.userByLogin(loginId);
            WeakReference<Application> made = madeIn.put(loginId, new WeakReference<>(now));
            if ((made == null || made.get() != now) && earlier != null) {
                earlier.loginId = loginId + " (earlier test)";
            }
        }
    }

    /** Starts the app from its launcher, signs in as a new user of the replacement and returns the home screen. */
    public static HomeGMActivity asNewUser(String loginId) throws Exception {
        newLogin(loginId);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Intent next = started(HomeGMActivity.class);
        // As on a phone, a finished activity is paused, then stopped and destroyed once the next one shows
        // (one that finishes in onCreate is destroyed at once).
        splash.pause();
        Robolectric.buildActivity(HomeGMActivity.class, next).create().destroy();
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, started(AuthActivity.class)).setup();
        splash.stop().destroy();
        auth.get().findViewById(R.id.tv_auth_start).performClick();

        ActivityController<SSOActivity> sso = Robolectric.buildActivity(SSOActivity.class, started(SSOActivity.class)).setup();
        String url = await(() -> sso.get().mainWebView == null ? null : shadowOf(sso.get().mainWebView).getLastLoadedUrl());
        String page;
        try (InputStream in = new URL(url + "&login_id=" + loginId).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher result = Pattern.compile("loginResult\\(\"([^\"]*)\"\\)").matcher(page);
        if (!result.find()) {
            throw new AssertionError("no sign-in result on the page: " + page);
        }
        Object bridge = shadowOf(sso.get().mainWebView).getJavascriptInterface("AndroidAppSSO");
        bridge.getClass().getMethod("loginResult", String.class).invoke(bridge, result.group(1));
        shadowOf(Looper.getMainLooper()).idle();
        sso.pause().stop().destroy();

        next = started(HomeGMActivity.class);
        auth.pause();
        home = Robolectric.buildActivity(HomeGMActivity.class, next).setup();
        auth.stop().destroy();
        return home.get();
    }

    /**
     * Presses home on the screen (the home screen of the last sign-in when null), which stops it, then taps
     * the app's icon in the launcher, which brings its task back: the screen is restarted and resumed.
     */
    public static void homeAndBack(ActivityController<? extends Activity> screen) {
        ActivityController<? extends Activity> shown = screen == null ? home : screen;
        shown.userLeaving().pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        shown.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity started of that class, waiting for background work to start it (others are passed over). */
    public static Intent started(Class<? extends Activity> type) throws Exception {
        return await(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    return next;
                }
            }
            return null;
        });
    }

    /** Runs the main looper until the value is there (20 seconds at most). */
    public static <T> T await(Callable<T> value) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            T result = value.call();
            if (result != null) {
                return result;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Confirms the root folder in the folder picker that the screen started for a result, and hands the result back. */
    public static void pickRootFolder(Activity screen) throws Exception {
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick.intent).setup().get();
        FolderPickerFragment root = await(() -> {
            Object page = picker.getCurrentPageFragment();
            return page instanceof FolderPickerFragment && ((FolderPickerFragment) page).confirmButton != null
                    ? (FolderPickerFragment) page : null;
        });
        root.confirmButton.findViewById(R.id.tv_view_actionbar_text_button).performClick();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }
}
