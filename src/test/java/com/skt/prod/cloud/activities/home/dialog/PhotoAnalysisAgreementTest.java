package com.skt.prod.cloud.activities.home.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.webkit.CookieManager;

import androidx.fragment.app.FragmentManager;

import app.browse.main.FileListLook;
import app.gallery.main.GalleryMainFragment;
import app.gallery.main.GalleryScreen;
import app.gallery.thumbnail.DateInfoCell;
import app.story.StoryHost;
import app.ui.secondstep.AppLockSettingTest;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.State;

/**
 * The Photos tab's "Agree to the photo analysis terms": the gallery tab's terms page offers them, its Agree records
 * the user's CREATE_AUTO_STORY_CARD setting and closes the screen; the header's row goes, the label strip shows, and the first day's bar
 * lies clear of the bar's Fav and Search.
 */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: PageStore (which the terms screen's close writes through) keeps the first application of a sandbox
@Config(instrumentedPackages = "app.business.recognition")
public class PhotoAnalysisAgreementTest {

    @Test
    public void photoAnalysisIsAgreedFromThePhotosTab() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("analysis");
        GalleryScreen.phone();
        StoryHost.cloudPhotos("analysis", "a.jpg", "b.jpg");
        TorvoTroView grid = GalleryScreen.open(home, 2);
        GalleryMainFragment photos = (GalleryMainFragment) FragmentManager.findFragment(grid);

        // the header's "Agree to the photo analysis terms" opens the gallery tab's terms page, which offers them
        AppLockSettingTest.tap(SignIn.await(() -> photos.agreementContainer.isShown() ? photos.agreementContainer.findViewById(R.id.button_agreement) : null));
        Intent asked = SignIn.started(TermsAgreementActivity.class);
        TermsAgreementActivity terms = Robolectric.buildActivity(TermsAgreementActivity.class, asked).setup().get();
        String url = asked.getStringExtra("com.skt.prod.cloud.EXTRA_URL");
        String offer = page(url);
        assertTrue(offer, offer.contains("href=\"?agree=Y\""));

        // its Agree (the host's part, as Robolectric's WebView runs none): recorded, then the page closes the screen
        String agreed = page(url + "?agree=Y");
        Matcher close = Pattern.compile("(fennedex-api://close[^\"]*)").matcher(agreed);
        assertTrue(agreed, close.find());
        shadowOf(terms.webView).getWebViewClient().shouldOverrideUrlLoading(terms.webView, close.group(1));
        assertTrue(terms.isFinishing());
        State state = SignIn.server().state;
        synchronized (state) {
            assertEquals("Y", state.userByLogin("analysis").settings.get("CREATE_AUTO_STORY_CARD"));
        }

        // the agreement row goes and the label strip shows; the first day's bar and its icon lie clear of the bar's Fav and Search
        SignIn.await(() -> photos.agreementContainer.getVisibility() == View.GONE && photos.imagesContainer.isShown() ? true : null);
        FileListLook.frame(home);
        DateInfoCell day = SignIn.await(() -> grid.visibleThumbnails.get(0) instanceof DateInfoCell ? (DateInfoCell) grid.visibleThumbnails.get(0) : null);
        Rect icon = new Rect();
        assertTrue(day.selectorView.getGlobalVisibleRect(icon));
        for (int bar : new int[] {R.id.iv_gnb_header_bookmark, R.id.iv_gnb_header_search}) {
            Rect shown = new Rect();
            assertTrue(photos.headerView.findViewById(bar).getGlobalVisibleRect(shown));
            assertTrue(icon + " under " + shown, !Rect.intersects(icon, shown));
        }
    }

    /** The terms page at that address, fetched with the app's cookies. */
    private static String page(String url) throws Exception {
        URLConnection connection = new URL(url).openConnection();
        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
