package com.skt.prod.cloud.activities.home.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;

import app.page.PageStore;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.main.SplashActivity;

import e.a.a.a.config.AppConfig;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Newer terms on the server: the app's start asks for re-agreement; once agreed, the next start does not. */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: the app's singletons keep the first application of a sandbox
@Config(instrumentedPackages = "com.skt.prod.cloud.activities.home.dialog")
public class TermsReagreementTest {

    @After
    public void endSetting() {
        System.clearProperty("server.termsVersion");
    }

    @Test
    public void newerTermsAreAskedAtStartUntilAgreed() throws Exception {
        SignIn.asNewUser("terms");
        System.setProperty("server.termsVersion", "2");

        // the next start shows the re-agreement page
        HomeGMActivity home = start();
        Intent asked = SignIn.started(TermsAgreementActivity.class);
        TermsAgreementActivity terms = Robolectric.buildActivity(TermsAgreementActivity.class, asked).setup().get();

        // the page (the host's part, as Robolectric's WebView runs none): its agreement goes with the app's cookies, then it closes the screen
        String url = asked.getStringExtra("com.skt.prod.cloud.EXTRA_URL");
        URLConnection agree = new URL(url + "?agree=Y").openConnection();
        agree.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        String page;
        try (InputStream in = agree.getInputStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher close = Pattern.compile("(fennedex-api://close[^\"]*)").matcher(page);
        assertTrue(page, close.find());
        shadowOf(terms.webView).getWebViewClient().shouldOverrideUrlLoading(terms.webView, close.group(1));
        assertTrue(terms.isFinishing());
        shadowOf(home).receiveResult(asked, shadowOf(terms).getResultCode(), null);
        assertEquals("2", SignIn.server().state.userByLogin("terms").termsVersion);

        // the start after it asks no more
        int before = PageStore.Holder.instance.pageIndex;
        start();
        SignIn.await(() -> PageStore.Holder.instance.pageIndex != before ? true : null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertTrue(next.toString(), next.getComponent() == null
                    || !next.getComponent().getClassName().equals(TermsAgreementActivity.class.getName()));
        }
    }

    @Test
    public void anAppLinkTheAppDoesNotKnowAsksForAnUpdateAndItsConfirmOpensTheStore() throws Exception {
        SignIn.asNewUser("terms-link");
        Intent asked = new Intent(RuntimeEnvironment.getApplication(), TermsAgreementActivity.class)
                .putExtra("com.skt.prod.cloud.EXTRA_URL", AppConfig.getReagreeMainUrl());
        TermsAgreementActivity terms = Robolectric.buildActivity(TermsAgreementActivity.class, asked).setup().get();
        // the phone's store app, which shows the app's page
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = "com.android.vending";
        store.applicationInfo.enabled = true;
        shadowOf(terms.getPackageManager()).installPackage(store);
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skt.prod.cloud"));
        ResolveInfo details = new ResolveInfo();
        details.activityInfo = new ActivityInfo();
        details.activityInfo.packageName = "com.android.vending";
        details.activityInfo.name = "Details";
        shadowOf(terms.getPackageManager()).addResolveInfoForIntent(page, details);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the sign-in's screens, passed over
        }

        assertTrue(shadowOf(terms.webView).getWebViewClient().shouldOverrideUrlLoading(terms.webView, "fennedex-api://unknown"));
        ShadowDialog.getLatestDialog().findViewById(R.id.llBtnNegative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(page.getData(), opened.getData());
    }

    /** The app started from its launcher, to the home screen. */
    private static HomeGMActivity start() throws Exception {
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        return Robolectric.buildActivity(HomeGMActivity.class, SignIn.started(HomeGMActivity.class)).setup().get();
    }
}
