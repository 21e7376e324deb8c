package com.skt.prod.cloud.activities.home.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.browse.main.FileListLook;
import app.content.model.ImageSuggestKeyword;
import app.content.model.KeywordGroup;
import app.gallery.main.GalleryMainFragment;
import app.gallery.main.GalleryScreen;
import app.gallery.main.HostMediaStore;
import app.gallery.thumbnail.DateInfoCell;
import app.search.SearchInitFragment;
import app.story.StoryHost;
import app.ui.secondstep.AppLockSettingTest;

import com.google.android.material.chip.ChipGroup;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.objectrecognition.AllImageSearchKeywordActivity;
import com.skt.prod.cloud.activities.search.SearchActivity;
import com.skt.prod.cloud.activities.search.SearchImageListActivityTest;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.State;

/**
 * The Photos tab's "Agree to the photo analysis terms": the gallery tab's terms page offers them, its Agree records
 * the user's CREATE_AUTO_STORY_CARD setting and closes the screen; the header's row goes, the label strip shows, and the first day's bar
 * lies clear of the bar's Fav and Search. The photo labels wait for it: the search screen suggests none before, and after it
 * the "all" page names the group of the photos at the cloud's top.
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

    @Test
    // a sandbox of its own (app.label.cache added): the class sandbox's PageStore keeps the agreement of the test above
    @Config(instrumentedPackages = "app.label.cache")
    public void photoLabelsWaitForTheAgreement() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("labels-agreement");
        GalleryScreen.phone();
        // a photo at the cloud's top, one in a folder
        State state = SignIn.server().state;
        synchronized (state) {
            State.Disk disk = state.disks.get(state.userByLogin("labels-agreement").diskId);
            long[] folders = {disk.rootId, state.newNode(disk.id, disk.rootId, true, "Beach").id};
            String[] names = {"pool.jpg", "tide.jpg"};
            for (int i = 0; i < 2; i++) {
                State.Node photo = state.newNode(disk.id, folders[i], false, names[i]);
                photo.data = HostMediaStore.jpeg(160, 120, 0x204080 * (i + 1));
                photo.sorted = 1_700_000_000_000L + i * 60_000L;
                state.logChange(photo, 1);
            }
        }
        TorvoTroView grid = GalleryScreen.open(home, 2);
        GalleryMainFragment photos = (GalleryMainFragment) FragmentManager.findFragment(grid);

        // not agreed yet: the search screen suggests no labels
        assertEquals(List.of(), suggestions(photos));

        // agreed from the Photos tab's terms page: the search screen suggests the words of the names
        AppLockSettingTest.tap(SignIn.await(() -> photos.agreementContainer.isShown() ? photos.agreementContainer.findViewById(R.id.button_agreement) : null));
        Intent asked = SignIn.started(TermsAgreementActivity.class);
        TermsAgreementActivity terms = Robolectric.buildActivity(TermsAgreementActivity.class, asked).setup().get();
        Matcher close = Pattern.compile("(fennedex-api://close[^\"]*)").matcher(page(asked.getStringExtra("com.skt.prod.cloud.EXTRA_URL") + "?agree=Y"));
        assertTrue(close.find());
        shadowOf(terms.webView).getWebViewClient().shouldOverrideUrlLoading(terms.webView, close.group(1));
        assertEquals(List.of("pool", "tide"), suggestions(photos));

        // the strip's "all" page names the group of the photos at the cloud's top
        AppLockSettingTest.tap(SearchImageListActivityTest.row(photos, ""));
        AllImageSearchKeywordActivity all = Robolectric.buildActivity(AllImageSearchKeywordActivity.class,
                SignIn.started(AllImageSearchKeywordActivity.class)).setup().get();
        Map<String, List<String>> groups = SignIn.await(() -> {
            Map<String, List<String>> seen = new LinkedHashMap<>();
            all.adapter.getItems().stream().filter(item -> item instanceof KeywordGroup).forEach(item -> seen.put(((KeywordGroup) item).getName(),
                    ((KeywordGroup) item).getLabels().stream().map(ImageSuggestKeyword::getName).collect(Collectors.toList())));
            return seen.isEmpty() ? null : seen;
        });
        assertEquals(Map.of("Top folder", List.of("pool"), "Beach", List.of("tide")), groups);
    }

    /** The search screen's suggested labels, opened from the Photos tab's bar, once they have come (none: the suggestions hidden). */
    private static List<String> suggestions(GalleryMainFragment photos) throws Exception {
        AppLockSettingTest.tap(photos.headerView.findViewById(R.id.iv_gnb_header_search));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, SignIn.started(SearchActivity.class)).setup().get();
        return SignIn.await(() -> {
            Fragment page = search.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
            ChipGroup group = page instanceof SearchInitFragment ? ((SearchInitFragment) page).suggestionKeywordGroup : null;
            List<String> texts = new ArrayList<>();
            for (int i = 0; group != null && i < group.getChildCount(); i++) {
                texts.add(((TextView) group.getChildAt(i)).getText().toString());
            }
            return group == null || texts.isEmpty() && ((SearchInitFragment) page).getSuggestionKeywordsContainer().isShown() ? null : texts;
        });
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
