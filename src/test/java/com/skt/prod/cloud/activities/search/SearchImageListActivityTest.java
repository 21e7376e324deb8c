package com.skt.prod.cloud.activities.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.browse.main.FileListLook;
import app.browse.main.MainContentFragment;
import app.content.model.ImageSuggestKeyword;
import app.content.model.KeywordGroup;
import app.gallery.main.GalleryMainFragment;
import app.gallery.main.GalleryScreen;
import app.gallery.main.HostMediaStore;
import app.gallery.thumbnail.ThumbnailContainer;
import app.page.PageStore;
import app.search.SearchInitFragment;
import app.search.SearchResultFragment;
import app.search.SearchResultFragmentTest;
import app.thumbnail.slot.Slot;

import com.google.android.material.chip.ChipGroup;
import com.skt.prod.cloud.OnScreen;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.objectrecognition.AllImageSearchKeywordActivity;
import com.skt.prod.cloud.activities.view.actionbar.TitleView;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntToLongFunction;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.State;

/**
 * The search's full photo list shows its title readably; a photo found by name opens in the viewer from the search's full photo list, and the viewer pages through the list's photos; photos of several days fill that list in order, with no empty cell; more photos than a page of the list all show at its end and in the viewer, with no date over them but theirs.
 * The photo labels (the words of the photos' names) lead to their photos from the Photos tab's strip, its "all" page and the search screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchImageListActivityTest {

    /** The keywords of the strip's rows, "all" aside. */
    private static List<String> strip(GalleryMainFragment photos) {
        return photos.classifyAdapter.items.stream().skip(1).map(ImageSuggestKeyword::getName).collect(Collectors.toList());
    }

    /** The strip's row of that keyword (or of "all", ""), once it shows its picture. */
    public static View row(GalleryMainFragment photos, String keyword) throws Exception {
        return SignIn.await(() -> {
            for (int i = 0; i < photos.thumbnailList.getChildCount(); i++) {
                View row = photos.thumbnailList.getChildAt(i);
                GalleryMainFragment.ItemViewHolder holder = (GalleryMainFragment.ItemViewHolder) photos.thumbnailList.getChildViewHolder(row);
                ImageSuggestKeyword item = (ImageSuggestKeyword) row.getTag();
                if (item != null && item.getName().equals(keyword) && row.isShown() && (keyword.isEmpty()
                        || holder.thumbnailView.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) holder.thumbnailView.getDrawable()).getBitmap() != null)) {
                    return row;
                }
            }
            return null;
        });
    }

    @Test
    // the strip's round pictures drawn as a phone draws them; a sandbox of its own, since the label requests' singletons keep the Photos tabs of earlier sign-ins
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(instrumentedPackages = "app.business.recognition")
    public void photoLabelsLeadBackToTheirPhotos() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("labels-photos");
        GalleryScreen.phone();
        GalleryScreen.open(home, 0);
        MainContentFragment main = (MainContentFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainContentFragment).findFirst().get();
        GalleryMainFragment photos = (GalleryMainFragment) main.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GalleryMainFragment).findFirst().get();

        // the photo analysis agreed to, as the agreement page's close leaves it (CREATE_AUTO_STORY_CARD=Y, TERMS_REAGREE_YN=N): with no photos the strip stays away
        PageStore store = PageStore.Holder.instance;
        ((CloudPreferenceManager) store.preferences).setStoryAutoSuggestionAcceptanceEnabled(1);
        ((CloudPreferenceManager) store.preferences).setStoryTermsStatus(-1);
        store.changes.notifyObservers();
        SignIn.await(() -> photos.agreementContainer.getVisibility() == View.GONE ? true : null);
        assertEquals(View.GONE, photos.imagesContainer.getVisibility());

        // beach photos in one folder, a city one in another, the analysis agreed to on the server as that page records it; the tab shown again
        State state = SignIn.server().state;
        synchronized (state) {
            state.userByLogin("labels-photos").settings.put("CREATE_AUTO_STORY_CARD", "Y");
            State.Disk disk = state.disks.get(state.userByLogin("labels-photos").diskId);
            long trip = state.newNode(disk.id, disk.rootId, true, "Trip").id;
            long town = state.newNode(disk.id, disk.rootId, true, "Town").id;
            String[] names = {"beach_sunset.jpg", "beach_walk.jpg", "city_night.jpg"};
            for (int i = 0; i < names.length; i++) {
                State.Node node = state.newNode(disk.id, i < 2 ? trip : town, false, names[i]);
                node.data = HostMediaStore.jpeg(160, 120, 0x204080 * (i + 1));
                node.sorted = 1_700_000_000_000L + i * 60_000L;
                state.logChange(node, 1);
            }
        }
        main.selectTab(0, false);
        GalleryScreen.open(home, 3);

        // the strip: the words of the names, "beach" (on most photos) first, each with its photo's picture
        SignIn.await(() -> strip(photos).size() == 5 ? true : null);
        assertEquals(List.of("beach", "city", "night", "sunset", "walk"), strip(photos));
        row(photos, "city");
        row(photos, "beach").performClick();
        SearchImageListActivity list = Robolectric.buildActivity(SearchImageListActivity.class,
                SignIn.started(SearchImageListActivity.class)).setup().get();
        TorvoTroView grid = list.torvoTroView;
        List<String> found = SignIn.await(() -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < grid.visibleThumbnails.size(); i++) {
                ThumbnailContainer c = grid.visibleThumbnails.valueAt(i);
                if (c.getThumbnailSlot() != null && c.getThumbnailSlot().getType() == Slot.SlotType.SLOT_TYPE_IMAGE) {
                    shown.add(c.getThumbnailSlot().media.getFileName());
                }
            }
            return shown.size() == 2 ? shown : null;
        });
        assertEquals(Set.of("beach_sunset.jpg", "beach_walk.jpg"), new HashSet<>(found));

        // "all": the keywords in the groups of their photos' folders
        row(photos, "").performClick();
        AllImageSearchKeywordActivity all = Robolectric.buildActivity(AllImageSearchKeywordActivity.class,
                SignIn.started(AllImageSearchKeywordActivity.class)).setup().get();
        Map<String, List<String>> groups = SignIn.await(() -> {
            Map<String, List<String>> seen = new LinkedHashMap<>();
            for (Object item : all.adapter.getItems()) {
                if (item instanceof KeywordGroup) {
                    seen.put(((KeywordGroup) item).getName(), ((KeywordGroup) item).getLabels().stream()
                            .map(ImageSuggestKeyword::getName).collect(Collectors.toList()));
                }
            }
            return seen.isEmpty() ? null : seen;
        });
        assertEquals(Map.of("Trip", List.of("beach", "sunset", "walk"), "Town", List.of("city", "night")), groups);
        assertEquals(View.GONE, all.emptyView.getVisibility());

        // the search screen suggests them
        SearchActivity.start(home);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, SignIn.started(SearchActivity.class)).setup().get();
        List<String> chips = SignIn.await(() -> {
            Fragment page = search.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
            ChipGroup group = page instanceof SearchInitFragment ? ((SearchInitFragment) page).suggestionKeywordGroup : null;
            List<String> texts = new ArrayList<>();
            for (int i = 0; group != null && group.isShown() && i < group.getChildCount(); i++) {
                texts.add(((TextView) group.getChildAt(i)).getText().toString());
            }
            return texts.isEmpty() ? null : texts;
        });
        assertEquals(List.of("beach", "city", "night", "sunset", "walk"), chips);
    }

    @Test
    public void foundPhotoOpensInTheViewer() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("search-photo");
        // the user's cloud holds more beach photos than the result page shows (20)
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        State state = SignIn.server().state;
        synchronized (state) {
            State.User user = state.userByLogin("search-photo");
            for (int i = 1; i <= 21; i++) {
                state.newNode(user.diskId, state.disks.get(user.diskId).rootId, false, "beach" + i + ".jpg").data = jpeg.toByteArray();
            }
        }

        // search "beach", then the photos' "more"
        SearchActivity.start(home);
        SearchResultFragment results = SearchResultFragmentTest.search("beach", page -> page.photoMoreBtnView.getVisibility() == View.VISIBLE);
        results.getView().findViewById(R.id.photoMoreBtn).performClick();

        // the photo list shows the photos; a tap on the second opens it in the viewer
        SearchImageListActivity list = Robolectric.buildActivity(SearchImageListActivity.class,
                SignIn.started(SearchImageListActivity.class)).setup().get();
        // its bar's title, the query, reads on the screen
        shadowOf(Looper.getMainLooper()).idle();
        TitleView title = list.getTActionBar().titleView;
        OnScreen.assertReadable(title, title.textColor);
        TorvoTroView grid = list.torvoTroView;
        ThumbnailContainer cell = SignIn.await(() -> {
            int photos = 0;
            for (int i = 0; i < grid.visibleThumbnails.size(); i++) {
                ThumbnailContainer c = grid.visibleThumbnails.valueAt(i);
                if (c.getThumbnailSlot() != null && c.getThumbnailSlot().getType() == Slot.SlotType.SLOT_TYPE_IMAGE && ++photos == 2) {
                    return c;
                }
            }
            return null;
        });
        grid.onCellClicked(cell);
        ImageVideoViewerActivity viewer = Robolectric.buildActivity(ImageVideoViewerActivity.class,
                SignIn.started(ImageVideoViewerActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // it shows the tapped photo among all of the list's, and swipes to the next one
        assertEquals(grid.getMediaCount(), viewer.viewPager.getAdapter().getCount());
        String tapped = cell.getThumbnailSlot().media.getFileName();
        assertEquals(tapped, viewer.fileNameTextView.getText().toString());
        viewer.viewPager.setCurrentItem(viewer.viewPager.getCurrentItem() + 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(tapped, viewer.fileNameTextView.getText().toString());
        assertTrue(viewer.fileNameTextView.getText().toString().matches("beach\\d+\\.jpg"));
    }

    @Test
    public void photosOfSeveralDaysFillTheListInOrder() throws Exception {
        // 21 tram photos, each taken a day before the last
        SearchImageListActivity list = moreList("search-days", "tram", 21, i -> 1_700_000_000_000L - i * 86_400_000L);
        TorvoTroView grid = list.torvoTroView;

        // scrolled to the list's end: every cell shown holds its photo, newest first, four to a row, and opens it
        SignIn.await(() -> grid.visibleThumbnails.size() > 0 ? true : null);
        for (int i = 0; i < 5; i++) {
            FileListLook.swipe(list.getWindow().getDecorView(), 100, grid.getHeight() - 20, 40 - grid.getHeight(), 50, 450);
        }
        List<Slot> cells = SignIn.await(() -> {
            List<Slot> shown = new ArrayList<>();
            for (int i = 0; i < grid.visibleThumbnails.size(); i++) {
                shown.add(grid.visibleThumbnails.valueAt(i).getThumbnailSlot());
            }
            return shown.stream().allMatch(slot -> slot != null && slot.media != null) ? shown : null;
        });
        assertEquals("tram21.jpg", cells.get(cells.size() - 1).media.getFileName());
        inOrder(cells);
        assertEquals("tram21.jpg", GalleryScreen.tap(grid, "tram21.jpg").fileNameTextView.getText().toString());
    }

    @Test
    public void morePhotosThanAPageAllShowAtTheListsEnd() throws Exception {
        // 64 coral photos over two days, more than the list asks for at once (60)
        SearchImageListActivity list = moreList("search-coral", "coral", 64, i -> 1_700_000_000_000L - i * 60_000L - (i > 32 ? 86_400_000L : 0));
        TorvoTroView grid = list.torvoTroView;

        // scrolled to its end, the list holds all 64, newest first, four to a row; its last cell opens its own photo
        SignIn.await(() -> grid.visibleThumbnails.size() > 0 ? true : null);
        List<Slot> cells = SignIn.await(() -> {
            FileListLook.swipe(list.getWindow().getDecorView(), 100, grid.getHeight() - 20, 40 - grid.getHeight(), 50, 450);
            List<Slot> shown = new ArrayList<>();
            for (int i = 0; i < grid.visibleThumbnails.size(); i++) {
                shown.add(grid.visibleThumbnails.valueAt(i).getThumbnailSlot());
            }
            return shown.stream().allMatch(slot -> slot != null && slot.media != null)
                    && shown.get(shown.size() - 1).media.getFileName().equals("coral64.jpg") ? shown : null;
        });
        inOrder(cells);
        // the date over the list, if one shows, is that of the photos in view (the second day's)
        String day2 = DateFormat.getDateFormat(list).format(new Date(1_700_000_000_000L - 86_400_000L - 64 * 60_000L));
        assertTrue(grid.stickyDateBar.getText().toString(), !grid.stickyDateBar.isShown() || grid.stickyDateBar.getText().toString().equals(day2));
        ImageVideoViewerActivity viewer = GalleryScreen.tap(grid, "coral64.jpg");
        assertEquals("coral64.jpg", viewer.fileNameTextView.getText().toString());
        // the viewer pages through all of them, back to the newest
        assertEquals(64, viewer.viewPager.getAdapter().getCount());
        viewer.viewPager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("coral1.jpg", viewer.fileNameTextView.getText().toString());
    }
    /** A new user with photos name1.jpg ... name<count>.jpg (photo i taken at taken(i)), searched for name and its "More" list opened. */
    private static SearchImageListActivity moreList(String login, String name, int count, IntToLongFunction taken) throws Exception {
        HomeGMActivity home = SignIn.asNewUser(login);
        State state = SignIn.server().state;
        synchronized (state) {
            State.User user = state.userByLogin(login);
            for (int i = 1; i <= count; i++) {
                State.Node node = state.newNode(user.diskId, state.disks.get(user.diskId).rootId, false, name + i + ".jpg");
                node.data = HostMediaStore.jpeg(64, 48, 0x204080);
                node.sorted = taken.applyAsLong(i);
            }
        }
        SearchActivity.start(home);
        SearchResultFragment results = SearchResultFragmentTest.search(name, page -> page.photoMoreBtnView.getVisibility() == View.VISIBLE);
        results.getView().findViewById(R.id.photoMoreBtn).performClick();
        return Robolectric.buildActivity(SearchImageListActivity.class, SignIn.started(SearchImageListActivity.class)).setup().get();
    }

    /** Each cell shown holds photo n (its name's number) at its place: newest first, four to a row. */
    private static void inOrder(List<Slot> cells) {
        Slot last = cells.get(cells.size() - 1);
        for (Slot slot : cells) {
            int n = Integer.parseInt(slot.media.getFileName().replaceAll("\\D", "")) - 1;
            assertEquals(n / 4 * last.bounds.height(), slot.bounds.top, 1);
            assertEquals(n % 4 * last.bounds.width(), slot.bounds.left, 1);
        }
    }
}
