package app.story.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import app.base.AppContext;
import app.browse.main.FileListLook;
import app.browse.main.ListScreens;
import app.cloud.story.CloudStoryManager;
import app.common.CollectionUtil;
import app.di.activities.AppComponent;
import app.gallery.main.HostMediaStore;
import app.gif.GifEncoder;
import app.gif.LzwEncoder;
import app.gif.NeuQuantizer;
import app.media.payloads.AlbumPayload;
import app.media.payloads.StoryRepository;
import app.startup.BaseCloudApplication;
import app.story.HostGPUImage;
import app.story.StoryHost;
import app.story.feed.viewholder.AlbumHolder;
import app.story.feed.viewholder.AnimatedClipHolder;
import app.story.feed.viewholder.CollageHolder;
import app.story.feed.viewholder.MovieHolder;
import app.story.feed2.StoryFilterFragment;
import app.story.model.CollageCreateRequest;
import app.story.model.CreateAlbumRequest;
import app.ui.dialog.BottomDimDialog;
import app.ui.dialog.CalendarDialog;
import app.ui.dialog.OptionBottomSheet;
import app.ui.secondstep.AppLockSettingTest;

import com.skt.prod.cloud.OnScreen;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.contentsplayer.storyviewer.AnimatedClipStoryViewerActivity;
import com.skt.prod.cloud.activities.contentsplayer.storyviewer.CollageViewerActivity;
import com.skt.prod.cloud.activities.contentsplayer.storyviewer.MovieStoryViewerActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.story.search.StorySearchActivity;
import com.skt.prod.cloud.model.MediaData;
import com.skt.prod.cloud.model.story.BaseProperty;
import com.skt.prod.cloud.model.story.CollageContentMeta;
import com.skt.prod.cloud.model.story.CreateDesc;
import com.skt.prod.cloud.model.story.CreationType;
import com.skt.prod.cloud.network.protocol.story.StoryApiService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/** The story tab lists a movie, a collage and a GIF story of the user, readable, and a tap opens each in its viewer or its ⋮ its menu. */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: the app's singletons keep the first application of a sandbox
@Config(instrumentedPackages = "app.story.feed", shadows = HostGPUImage.class)
public class StoryFeedViewersTest {

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** A collage of the photos, put on the story server by its API (the feed is not told, as when another phone adds it). */
    private static void collageOnServer(CloudStoryManager manager, List<MediaData> photos) throws Exception {
        collageOnServer(manager, photos.stream().mapToLong(MediaData::getServerFileId).toArray());
    }

    private static void collageOnServer(CloudStoryManager manager, long... photos) throws Exception {
        List<CreateDesc> descs = new ArrayList<>();
        List<CollageContentMeta> metas = new ArrayList<>();
        for (long photo : photos) {
            descs.add(new CreateDesc(photo));
            metas.add(new CollageContentMeta(photo, 0.5f, 0.5f, 1f));
        }
        assertEquals(0, CollectionUtil.getCloudApiResult(((StoryRepository) manager.getRepository()).getApiService().createCollage(
                manager.getAuthManager().get().getUserNo(), CollectionUtil.toRequestBody(new CollageCreateRequest(CreationType.MANUAL,
                        manager.getRootId(manager.getRootSource()), 21, 0, "20260101000000", descs, metas)))).getResultCode());
    }

    @Test
    public void feedCardsOpenInTheirViewers() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("story-viewers");
        List<MediaData> photos = StoryHost.cloudPhotos("story-viewers", "sea.jpg", "hill.jpg");

        // the user's stories, made through the app's story manager: a movie, a GIF (encoded here), a collage
        AppComponent component = (AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences();
        CloudStoryManager manager = (CloudStoryManager) component.storyManagerProvider.get();
        assertEquals(0, manager.createMovie(photos));
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            GifEncoder encoder = new GifEncoder(32, 24, 0);
            encoder.writeHeader(out);
            for (int frame = 0; frame < 2; frame++) {
                int[] pixels = new int[32 * 24];
                java.util.Arrays.fill(pixels, frame == 0 ? 0xff3366cc : 0xffcc6633);
                encoder.addFrame(pixels, 32, 24, new NeuQuantizer(7, 32, 24), new LzwEncoder(), 10);
            }
            encoder.finish();
        }
        assertEquals(0, manager.createAnimation(gif, 0, photos.get(0).getServerFileId()));
        collageOnServer(manager, photos);

        // the story tab shows the three cards; a tap on each opens its viewer
        StoryFeedFragment feed = StoryHost.storyTab(home, 3);

        MovieHolder movie = StoryHost.holder(feed, MovieHolder.class);
        // its title reads on the feed's background; its cover spans the card and shows
        int background = ((ColorDrawable) feed.recyclerView.getBackground()).getColor();
        assertTrue(ColorUtils.calculateContrast(movie.getTitleView().getCurrentTextColor(), background) >= 4.5);
        assertTrue(movie.getThumbnail().getWidth() == movie.itemView.getWidth() && movie.getThumbnail().getHeight() > 0);
        SignIn.await(() -> movie.getThumbnail().getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) movie.getThumbnail().getDrawable()).getBitmap() != null ? true : null);
        movie.getThumbnail().performClick();
        MovieStoryViewerActivity movieViewer = Robolectric.buildActivity(MovieStoryViewerActivity.class,
                SignIn.started(MovieStoryViewerActivity.class)).setup().get();
        assertFalse(movieViewer.isFinishing());

        // a collage card opens once both its photos have loaded; its viewer loads them too
        CollageHolder collage = StoryHost.holder(feed, CollageHolder.class);
        SignIn.await(() -> collage.getCollageView().getLoadedImageCount() >= 2 ? true : null);
        collage.getCollageView().performClick();
        CollageViewerActivity collageViewer = Robolectric.buildActivity(CollageViewerActivity.class,
                SignIn.started(CollageViewerActivity.class)).setup().get();
        Object collageView = field(collageViewer, "collageImageView");
        SignIn.await(() -> ((Integer) collageView.getClass().getMethod("getLoadedImageCount").invoke(collageView)) >= 2 ? true : null);
        assertFalse(collageViewer.isFinishing());

        AnimatedClipHolder clip = StoryHost.holder(feed, AnimatedClipHolder.class);
        clip.getAnimateView().performClick();
        Activity clipViewer = Robolectric.buildActivity(AnimatedClipStoryViewerActivity.class,
                SignIn.started(AnimatedClipStoryViewerActivity.class)).setup().visible().get();
        View content = clipViewer.getWindow().getDecorView();
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 480, 800);
        SignIn.await(() -> field(clipViewer, "animationProvider"));
        assertFalse(clipViewer.isFinishing());

        // a card's ⋮ opens its menu
        AppLockSettingTest.tap(StoryHost.holder(feed, MovieHolder.class).getMoreButton());
        assertTrue(ShadowDialog.getLatestDialog() instanceof OptionBottomSheet && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Pulls down the story feed: each pull's spinner stops once the feed is in, and the pull lists a card added on the server since. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // frames are drawn
    public void aPullReloadsTheFeedAndItsSpinnerStops() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("story-pull");
        List<MediaData> photos = StoryHost.cloudPhotos("story-pull", "sea.jpg", "hill.jpg");
        CloudStoryManager manager = (CloudStoryManager) ((AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences())
                .storyManagerProvider.get();
        StoryFeedFragment feed = StoryHost.storyTab(home, 0);
        ListScreens.until(() -> !feed.progressLayout.isProgressShowing());
        for (int cards = 1; cards <= 2; cards++) {
            collageOnServer(manager, photos);
            FileListLook.pull(home, feed.refreshLayout);
            assertTrue(feed.isRefreshing());
            int expected = cards;
            ListScreens.until(() -> {
                FileListLook.frame(home);
                return !feed.isRefreshing() && StoryHost.cards(feed.getRows()).size() == expected;
            });
        }
    }

    /** The feed's filter icon opens the filter: "All" lists every story of the server, page by page to its end; a period and a kind list theirs. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // frames are drawn
    public void theFilterListsAllAPeriodAndAKind() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("story-filter");
        CloudStoryManager manager = (CloudStoryManager) ((AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences())
                .storyManagerProvider.get();
        StoryFeedFragment feed = StoryHost.storyTab(home, 0);
        // 11 collages and an album of a photo taken in 2023, an album of a photo taken now: 13 stories, two pages
        State state = SignIn.server().state;
        State.User user = state.userByLogin("story-filter");
        State.Node old = state.newNode(user.diskId, state.disks.get(user.diskId).rootId, false, "sea.jpg");
        State.Node now = state.newNode(user.diskId, state.disks.get(user.diskId).rootId, false, "now.jpg");
        old.data = now.data = HostMediaStore.jpeg(160, 120, 0x3366cc);
        old.sorted = 1_700_000_000_000L;
        for (int i = 0; i < 11; i++) {
            collageOnServer(manager, old.id);
        }
        StoryApiService stories = ((StoryRepository) manager.getRepository()).getApiService();
        List<Long> albums = new ArrayList<>();
        for (long photo : new long[] {old.id, now.id}) {
            albums.add(stories.createAlbum(user.id, new AlbumPayload(new CreateAlbumRequest(CreationType.MANUAL, 0L, State.date(System.currentTimeMillis()),
                    null, null, Arrays.asList(new CreateDesc(photo)), null, null, "album"))).getResponse().body().getCardId());
        }
        FileListLook.pull(home, feed.refreshLayout);
        ListScreens.until(() -> {
            FileListLook.frame(home);
            return !feed.isRefreshing() && StoryHost.cards(feed.getRows()).size() >= 10;
        });
        assertEquals(13, filtered(home, feed, 0).size());
        assertEquals(albums.subList(1, 2), cardIds(filtered(home, feed, R.id.tab_last_three_months)));
        assertEquals(albums, cardIds(filtered(home, feed, R.id.tab_story_category_album)));
    }

    /** The filter list's title counts, on its first page of 10, every story that the server holds for "All". */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // frames are drawn
    public void theFilterTitleCountsEveryStoryOfTheServer() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("filter-count");
        StoryFeedFragment feed = StoryHost.storyTab(home, 0);
        for (int i = 0; i < 12; i++) {
            albumOnServer("filter-count", 1_700_000_000_000L + i * 60_000L);
        }
        StoryFilterFragment list = filterList(home, pulled(home, feed, 10), 0);
        assertEquals(10, StoryHost.cards(list.getRows()).size());
        assertEquals(Arrays.asList("All (12)"), FileListLook.barTitle(list.getActionBarView()));
    }

    /** The filter list's sort button, at its top, opens its sheet on a panel checked at the current order; creation time, then shooting time, list the server's stories so. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // frames are drawn
    public void theFilterListSortsByCreationAndShootingTime() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("filter-sort");
        StoryFeedFragment feed = StoryHost.storyTab(home, 0);
        // made first, of a photo taken in 2025; made last, of a photo taken in 2023
        long recent = albumOnServer("filter-sort", 1_750_000_000_000L);
        Thread.sleep(5);
        long old = albumOnServer("filter-sort", 1_700_000_000_000L);
        StoryFilterFragment list = filterList(home, pulled(home, feed, 2), 0);
        assertEquals(Arrays.asList(recent, old), rowIds(list));
        sortBy(list, R.id.shooting_time_check, R.id.created_time_check, R.id.created_time);
        ListScreens.until(() -> rowIds(list).equals(Arrays.asList(old, recent)));
        sortBy(list, R.id.created_time_check, R.id.shooting_time_check, R.id.shooting_time);
        ListScreens.until(() -> rowIds(list).equals(Arrays.asList(recent, old)));
    }

    /** An album of a photo taken at that time, put on the story server by its API (the feed is not told): its card id. */
    private static long albumOnServer(String login, long taken) throws Exception {
        return albumOnServer(login, taken, "album");
    }

    /** The same with that memo (null: none, the card is titled by its dates). */
    private static long albumOnServer(String login, long taken, String memo) throws Exception {
        CloudStoryManager manager = (CloudStoryManager) ((AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences())
                .storyManagerProvider.get();
        State state = SignIn.server().state;
        State.User user = state.userByLogin(login);
        State.Node photo = state.newNode(user.diskId, state.disks.get(user.diskId).rootId, false, taken + ".jpg");
        photo.data = HostMediaStore.jpeg(160, 120, 0x3366cc);
        photo.sorted = taken;
        return ((StoryRepository) manager.getRepository()).getApiService().createAlbum(user.id, new AlbumPayload(new CreateAlbumRequest(CreationType.MANUAL, 0L,
                State.date(System.currentTimeMillis()), null, null, Arrays.asList(new CreateDesc(photo.id)), null, null, memo))).getResponse().body().getCardId();
    }

    /** Pulls the feed down: the feed once it shows at least that many cards. */
    private static StoryFeedFragment pulled(HomeGMActivity home, StoryFeedFragment feed, int cards) throws Exception {
        FileListLook.pull(home, feed.refreshLayout);
        ListScreens.until(() -> {
            FileListLook.frame(home);
            return !feed.isRefreshing() && StoryHost.cards(feed.getRows()).size() >= cards;
        });
        return feed;
    }

    /** Touches the filter list's sort button above its rows: its sheet's rows lie on an opaque panel, that order checked, the other not; taps the option. */
    private static void sortBy(StoryFilterFragment list, int checked, int unchecked, int option) {
        Rect button = new Rect();
        Rect rows = new Rect();
        assertTrue(list.getView().findViewById(R.id.tv_sort).getGlobalVisibleRect(button) && list.recyclerView.getGlobalVisibleRect(rows));
        assertTrue(button.bottom <= rows.top);
        FileListLook.touch(list.getActivity(), button.centerX(), button.centerY());
        BottomDimDialog sheet = (BottomDimDialog) ShadowDialog.getLatestDialog();
        assertEquals(0xff, Color.alpha(((ColorDrawable) sheet.contentView.getBackground()).getColor()));
        assertTrue(sheet.findViewById(checked).isShown() && sheet.findViewById(checked).getWidth() > 0);
        assertFalse(sheet.findViewById(unchecked).isShown());
        AppLockSettingTest.tap(sheet.findViewById(option));
    }

    private static List<Long> rowIds(StoryFilterFragment list) {
        return StoryHost.cards(list.getRows()).stream().map(BaseProperty::getCardId).collect(Collectors.toList());
    }

    /** "Enter dates" → the start month: the picker's year arrows show, and a tap on each moves the year on or back. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // frames are drawn
    public void theMonthPickersYearArrowsMoveTheYear() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("calcount-arrows");
        StoryFeedFragment feed = StoryHost.storyTab(home, 0);
        albumOnServer("calcount-arrows", 1_700_000_000_000L);   // 2023
        pulled(home, feed, 1);
        Rect shown = new Rect();
        assertTrue(feed.getView().findViewById(R.id.iv_gnb_header_filter).getGlobalVisibleRect(shown));
        FileListLook.touch(home, shown.centerX(), shown.centerY());
        Dialog sheet = ShadowDialog.getLatestDialog();
        AppLockSettingTest.tap(sheet.findViewById(R.id.bt_input_directly));
        AppLockSettingTest.tap(sheet.findViewById(R.id.bt_select_start_date));
        Dialog picker = ShadowDialog.getLatestDialog();
        TextView year = picker.findViewById(R.id.tv_calendar_year);
        assertEquals("2023.", year.getText().toString());
        AppLockSettingTest.tap(picker.findViewById(R.id.iv_year_next));
        assertEquals("2024.", year.getText().toString());
        AppLockSettingTest.tap(picker.findViewById(R.id.iv_year_prev));
        assertEquals("2023.", year.getText().toString());
    }

    /** An album whose only photo went to the trash has nothing to share or save and no dates: its Share (an album card has no Save) and title read grey beside a live album's, which read on its card. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // frames are drawn
    public void anEmptyAlbumsShareAndTitleReadGrey() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("story-greys");
        StoryFeedFragment feed = StoryHost.storyTab(home, 0);
        long live = albumOnServer("story-greys", 1_700_000_000_000L, null);
        long empty = albumOnServer("story-greys", 1_710_000_000_000L, null);
        State state = SignIn.server().state;
        synchronized (state) {
            State.Node photo = state.child(state.disks.get(state.userByLogin("story-greys").diskId).rootId, "1710000000000.jpg", false);
            photo.trashId = state.newId();
            photo.deleted = System.currentTimeMillis();
        }
        pulled(home, feed, 2);
        AlbumHolder on = StoryHost.holder(feed, AlbumHolder.class, card -> card.getProperty() != null && card.getProperty().getCardId() == live);
        TextView[] onWords = {on.getShareButton(), on.getTitleView()};
        int[] onColours = new int[onWords.length];
        for (int i = 0; i < onWords.length; i++) {
            assertTrue(onWords[i].isEnabled());
            OnScreen.assertReadable(onWords[i], onColours[i] = onWords[i].getCurrentTextColor());
        }
        AlbumHolder off = StoryHost.holder(feed, AlbumHolder.class, card -> card.getProperty() != null && card.getProperty().getCardId() == empty);
        TextView[] offWords = {off.getShareButton(), off.getTitleView()};
        for (int i = 0; i < offWords.length; i++) {
            assertFalse(offWords[i].isEnabled());
            assertNotEquals(onColours[i], offWords[i].getCurrentTextColor());
        }
    }

    /** The filter list's sort button reads on the list over a kind with stories, and greys over one with none. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // frames are drawn
    public void theSortButtonGreysOverAnEmptyList() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("sort-greys");
        StoryFeedFragment feed = StoryHost.storyTab(home, 0);
        albumOnServer("sort-greys", 1_700_000_000_000L);
        TextView sort = filterList(home, pulled(home, feed, 1), R.id.tab_story_category_album).getView().findViewById(R.id.tv_sort);
        ListScreens.until(sort::isEnabled);
        OnScreen.assertReadable(sort, sort.getCurrentTextColor());
        TextView none = filterList(home, feed, R.id.tab_story_category_movie, list -> list.reachedEnd).getView().findViewById(R.id.tv_sort);
        assertTrue(none.isShown() && !none.isEnabled());
        assertNotEquals(sort.getCurrentTextColor(), none.getCurrentTextColor());
    }

    /** The filter sheet's dates grey until "Enter dates" is chosen, then read on it; the start month picker greys the months before the first story. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // frames are drawn
    public void theSearchDatesAndTheirMonthsGreyWhereTheyCantBeChosen() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("dates-greys");
        StoryFeedFragment feed = StoryHost.storyTab(home, 0);
        albumOnServer("dates-greys", 1_700_000_000_000L);   // November 2023
        Dialog sheet = filterSheet(home, pulled(home, feed, 1));
        TextView[] dates = {sheet.findViewById(R.id.bt_select_start_date), sheet.findViewById(R.id.bt_select_end_date)};
        int[] offColours = new int[dates.length];
        for (int i = 0; i < dates.length; i++) {
            assertFalse(dates[i].isEnabled());
            offColours[i] = dates[i].getCurrentTextColor();
        }
        AppLockSettingTest.tap(sheet.findViewById(R.id.bt_input_directly));
        for (int i = 0; i < dates.length; i++) {
            assertTrue(dates[i].isEnabled());
            assertNotEquals(offColours[i], dates[i].getCurrentTextColor());
            OnScreen.assertReadable(dates[i], dates[i].getCurrentTextColor());
        }
        AppLockSettingTest.tap(dates[0]);
        Dialog picker = ShadowDialog.getLatestDialog();
        List<TextView> months = Arrays.stream(CalendarDialog.monthIds).mapToObj(id -> (TextView) picker.findViewById(id).findViewById(R.id.tv_month_text))
                .collect(Collectors.toList());
        TextView after = months.stream().filter(View::isEnabled).findFirst().get();
        OnScreen.assertReadable(after, after.getCurrentTextColor());
        assertFalse(months.get(0).isEnabled());
        assertNotEquals(after.getCurrentTextColor(), months.get(0).getCurrentTextColor());
    }

    /** A collage whose photos don't load can't be edited: its ⋮ sheet's Edit reads grey beside Delete, which reads on the sheet. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // frames are drawn
    public void aCollagesSheetGreysEditWhileItsPhotosAreNotIn() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("edit-greys");
        CloudStoryManager manager = (CloudStoryManager) ((AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences())
                .storyManagerProvider.get();
        StoryFeedFragment feed = StoryHost.storyTab(home, 0);
        State state = SignIn.server().state;
        State.User user = state.userByLogin("edit-greys");
        // two photos whose files are empty: they show no picture
        collageOnServer(manager, state.newNode(user.diskId, state.disks.get(user.diskId).rootId, false, "a.jpg").id,
                state.newNode(user.diskId, state.disks.get(user.diskId).rootId, false, "b.jpg").id);
        pulled(home, feed, 1);
        AppLockSettingTest.tap(StoryHost.holder(feed, CollageHolder.class).getMoreButton());
        View rows = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView edit = (TextView) StoryHost.withText(rows, home.getString(R.string.common_edit));
        TextView delete = (TextView) StoryHost.withText(rows, home.getString(R.string.common_delete));
        assertFalse(edit.isEnabled());
        assertTrue(delete.isEnabled());
        OnScreen.assertReadable(delete, delete.getCurrentTextColor());
        assertNotEquals(delete.getCurrentTextColor(), edit.getCurrentTextColor());
    }

    /** Touches the feed's filter icon, taps that tab of its sheet (0: none, "All") and Search: the stories its list shows, dragged to its end. */
    private static List<BaseProperty> filtered(HomeGMActivity home, StoryFeedFragment feed, int tab) throws Exception {
        StoryFilterFragment list = filterList(home, feed, tab);
        Activity screen = list.getActivity();
        Rect shown = new Rect();
        ListScreens.until(() -> {
            assertTrue(list.recyclerView.getGlobalVisibleRect(shown));
            FileListLook.swipe(screen.getWindow().getDecorView(), shown.centerX(), shown.bottom - 10, -(shown.height() - 20), 50, 450);
            ListScreens.idle();
            return list.reachedEnd;
        });
        return StoryHost.cards(list.getRows());
    }

    /** Touches the feed's filter icon, taps that tab of its sheet (0: none, "All") and Search: the filter list, once it shows its first page. */
    private static StoryFilterFragment filterList(HomeGMActivity home, StoryFeedFragment feed, int tab) throws Exception {
        return filterList(home, feed, tab, list -> !list.getRows().isEmpty());
    }

    /** The same, once the list passes the test. */
    private static StoryFilterFragment filterList(HomeGMActivity home, StoryFeedFragment feed, int tab, Predicate<StoryFilterFragment> shown) throws Exception {
        Dialog sheet = filterSheet(home, feed);
        if (tab != 0) {
            AppLockSettingTest.tap(sheet.findViewById(tab));
            // the chosen tab reads apart from one not chosen
            assertNotEquals(((TextView) sheet.findViewById(R.id.tab_last_six_month)).getCurrentTextColor(), ((TextView) sheet.findViewById(tab)).getCurrentTextColor());
        }
        AppLockSettingTest.tap(sheet.findViewById(R.id.btn_search));
        StorySearchActivity screen = Robolectric.buildActivity(StorySearchActivity.class, SignIn.started(StorySearchActivity.class)).setup().visible().get();
        return SignIn.await(() -> screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StoryFilterFragment && shown.test((StoryFilterFragment) f)).map(f -> (StoryFilterFragment) f).findFirst().orElse(null));
    }

    /** Touches the feed's filter icon: its sheet. */
    private static Dialog filterSheet(HomeGMActivity home, StoryFeedFragment feed) {
        Rect shown = new Rect();
        assertTrue(feed.getView().findViewById(R.id.iv_gnb_header_filter).getGlobalVisibleRect(shown));
        FileListLook.touch(home, shown.centerX(), shown.centerY());
        return ShadowDialog.getLatestDialog();
    }

    private static List<Long> cardIds(List<BaseProperty> cards) {
        return cards.stream().map(BaseProperty::getCardId).sorted().collect(Collectors.toList());
    }
}
