package app.search;

import static app.browse.main.ListScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.main.FileListLook;
import app.cloud.filelist.footer.mode.FileViewHolder;
import app.cloud.story.CloudStoryManager;
import app.di.activities.AppComponent;
import app.gallery.main.HostMediaStore;
import app.media.payloads.AlbumPayload;
import app.media.payloads.StoryRepository;
import app.story.StoryHost;
import app.story.feed2.SearchResultStoryFragment;
import app.story.model.CreateAlbumRequest;

import image.loader.CrossFadeDrawable;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.search.FileSearchActivity;
import com.skt.prod.cloud.activities.search.SearchActivity;
import com.skt.prod.cloud.activities.search.SearchImageListActivity;
import com.skt.prod.cloud.activities.story.search.StorySearchActivity;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.story.CreateDesc;
import com.skt.prod.cloud.model.story.CreationType;
import com.skt.prod.cloud.network.protocol.story.StoryApiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.function.Predicate;

import server.State;

/** A search that finds nothing on the server shows the "no results" view; one that finds photos, a folder and files shows them all on one screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultFragmentTest {

    @Test
    public void searchWithNoHitsShowsTheEmptyView() throws Exception {
        SearchActivity.start(SignIn.asNewUser("search-nothing"));
        View empty = search("holiday", page -> page.emptyView.getVisibility() == View.VISIBLE).emptyView;
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.search_empty_desc),
                ((TextView) empty.findViewById(R.id.tv_view_file_empty_title)).getText().toString());
    }

    @Test
    // a phone's height; a sandbox of its own: the thumbnail loads of its cloud photos would otherwise hold up the next tests' background work
    @Config(qualifiers = "h800dp", instrumentedPackages = "app.search")
    public void photosAFolderAndFilesShowOnOneScreenAndMoreOpensThePhotoList() throws Exception {
        // the user's cloud holds more beach photos (of a camera's size) than the result shows (20), a beach folder and a beach text file
        SearchActivity.start(SignIn.asNewUser("search-all"));
        State state = SignIn.server().state;
        synchronized (state) {
            State.User user = state.userByLogin("search-all");
            long root = state.disks.get(user.diskId).rootId;
            for (int i = 1; i <= 21; i++) {
                state.newNode(user.diskId, root, false, "beach" + i + ".jpg").data = HostMediaStore.jpeg(640, 480, 0x3366cc);
            }
            state.newNode(user.diskId, root, true, "beach trips");
            state.newNode(user.diskId, root, false, "beach.txt").data = new byte[] {1};
        }

        SearchResultFragment results = search("beach", page -> page.photoMoreBtnView.getVisibility() == View.VISIBLE);
        // the 20 photos, the folder, the first file and the photos' "More", each whole on the screen
        View root = results.getView();
        until(() -> results.photoRecyclerView.getChildCount() == 20 && whole(results.photoRecyclerView.getChildAt(19)) && whole(StoryHost.withText(root, "beach trips"))
                && whole(StoryHost.withText(root, "beach.txt")) && whole(root.findViewById(R.id.photoMoreBtn)));
        // each section's count reads as a count: 21 photos, 22 files (the photos and the text file)
        assertEquals("21", results.photoCount.getText().toString());
        assertEquals("22", results.fileCount.getText().toString());
        // each count beside its section's name
        assertEquals(results.getString(R.string.common_photo), nameOf(results.photoCount));
        assertEquals(results.getString(R.string.search_section_folder_grids), nameOf(results.folderCount));
        assertEquals(results.getString(R.string.search_section_file_grids), nameOf(results.fileCount));
        root.findViewById(R.id.photoMoreBtn).performClick();
        SignIn.started(SearchImageListActivity.class);
    }

    /** Each file found shows its kind's icon (a pdf, an mp3, a text, a protected file) or, a photo, its thumbnail, as the Files tab shows it; the folder keeps the folder icon. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // thumbnails are decoded as on a phone (the mp3's byte is no picture)
    @Config(qualifiers = "h800dp", instrumentedPackages = "app.search")   // a phone's height; a sandbox of its own, as the photos' test's
    public void fileRowsShowTheirKindsIconOrThumbnailAndFoldersTheFolderIcon() throws Exception {
        SearchActivity.start(SignIn.asNewUser("search-kinds"));
        State state = SignIn.server().state;
        synchronized (state) {
            State.User user = state.userByLogin("search-kinds");
            long root = state.disks.get(user.diskId).rootId;
            for (String name : new String[] {"beach.pdf", "beach.mp3", "beach.txt", "beach plan.txt"}) {
                state.newNode(user.diskId, root, false, name).data = new byte[] {1};
            }
            state.child(root, "beach plan.txt", false).password = "1234";
            state.newNode(user.diskId, root, false, "beach.jpg").data = HostMediaStore.jpeg(640, 480, 0x3366cc);
            state.newNode(user.diskId, root, true, "beach trips");
        }
        SearchResultFragment results = search("beach", page -> page.fileRecyclerView.getChildCount() == 5);
        assertEquals(R.drawable.icon_40_file_pdf, icon(results.fileRecyclerView, "beach.pdf"));
        assertEquals(R.drawable.icon_40_file_music, icon(results.fileRecyclerView, "beach.mp3"));
        assertEquals(R.drawable.icon_40_file_document, icon(results.fileRecyclerView, "beach.txt"));
        assertEquals(R.drawable.icon_40_file_protected, icon(results.fileRecyclerView, "beach plan.txt"));
        // the photo's thumbnail replaces its kind's icon once loaded
        until(() -> picture(results.fileRecyclerView, "beach.jpg") instanceof CrossFadeDrawable);
        assertEquals(R.drawable.icon_40_folder_default, icon(results.folderRecyclerView, "beach trips"));
    }

    /** The search's story results, pulled twice: each pull's spinner stops once the answer is in, and lists the story added on the server since. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // frames are drawn
    @Config(instrumentedPackages = "app.story.feed2")   // a sandbox of its own, as the photos' test: its albums' thumbnails load in the background
    public void storyResultsPullListsWhatWasAddedAndItsSpinnerStops() throws Exception {
        SearchResultStoryFragment list = storyResults("search-story-pull");
        StorySearchActivity screen = (StorySearchActivity) list.getActivity();
        for (int albums = 11; albums <= 12; albums++) {
            tripAlbum("search-story-pull");
            FileListLook.pull(screen, list.refreshLayout);
            assertTrue(list.isRefreshing());
            int expected = albums;
            until(() -> {
                FileListLook.frame(screen);
                return !list.isRefreshing() && StoryHost.cards(list.getRows()).size() == expected;
            });
        }
    }

    /** The story results' bar is white, and its title is drawn in a colour that reads on it (it was white on white). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the bar's title is drawn
    @Config(instrumentedPackages = "app.story.feed2")   // a sandbox of its own (see above)
    public void storyResultsTitleReadsOnItsWhiteBar() throws Exception {
        TActionBar bar = ((StorySearchActivity) storyResults("titles-story-search").getActivity()).getTActionBar();
        // 3:1 at least, as the grey title (gray_7) of the app's other white bars reads
        assertTrue(ColorUtils.calculateContrast(FileListLook.barTitlePaint(bar).getColor(), bar.colorState.backgroundColor) >= 3);
    }

    /** Signs in, gives the user ten "trip" albums of a photo (one more than the search screen shows, so its story section offers "More"), searches "trip", taps the stories' "More" and waits for the ten. */
    private static SearchResultStoryFragment storyResults(String login) throws Exception {
        SearchActivity.start(SignIn.asNewUser(login));
        State state = SignIn.server().state;
        State.User user = state.userByLogin(login);
        state.newNode(user.diskId, state.disks.get(user.diskId).rootId, false, "sea.jpg").data = HostMediaStore.jpeg(160, 120, 0x3366cc);
        for (int i = 0; i < 10; i++) {
            tripAlbum(login);
        }
        SearchResultFragment results = search("trip", page -> page.storyMoreBtnView.getVisibility() == View.VISIBLE);
        results.getView().findViewById(R.id.storyMoreBtn).performClick();
        StorySearchActivity screen = Robolectric.buildActivity(StorySearchActivity.class, SignIn.started(StorySearchActivity.class)).setup().get();
        return SignIn.await(() -> screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SearchResultStoryFragment && StoryHost.cards(((SearchResultStoryFragment) f).getRows()).size() == 10)
                .map(f -> (SearchResultStoryFragment) f).findFirst().orElse(null));
    }

    /**
     * On a small phone, the story cards of a search are card-sized and a finger's drags reach the stories' "More" and the files' "More";
     * the files' list, scrolled to its end, counts its 106 rows in its title.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // camera-sized thumbnails are decoded as on a phone
    @Config(qualifiers = "w320dp-h470dp", instrumentedPackages = "app.story.feed2")   // a sandbox of its own, as the pull test's
    public void storyCardsAreCardSizedAndDragsReachBothMoresAndTheFilesCountTheirRows() throws Exception {
        SearchActivity.start(SignIn.asNewUser("search-cards-more"));
        State state = SignIn.server().state;
        State.User user = state.userByLogin("search-cards-more");
        synchronized (state) {
            long root = state.disks.get(user.diskId).rootId;
            for (int i = 1; i <= 106; i++) {
                state.newNode(user.diskId, root, false, "trip_log" + i + ".txt").data = new byte[] {1};
            }
            state.newNode(user.diskId, root, false, "sea.jpg").data = HostMediaStore.jpeg(1600, 1200, 0x3366cc);
        }
        for (int i = 0; i < 10; i++) {
            tripAlbum("search-cards-more");
        }
        SearchResultFragment results = search("trip", page -> page.storyMoreBtnView.getVisibility() == View.VISIBLE && page.fileMoreBtnView.getVisibility() == View.VISIBLE);
        until(() -> {
            FileListLook.frame(results.getActivity());
            return results.storyRecyclerView.getAdapter().getItemCount() == 9;
        });
        // three rows of cards, shorter than the page that shows them
        assertTrue(results.storyRecyclerView.getHeight() + " px", results.storyRecyclerView.getHeight() < results.getView().findViewById(R.id.scroll_c4).getHeight());
        dragTo(results, R.id.storyMoreBtn);
        SignIn.started(StorySearchActivity.class);
        dragTo(results, R.id.fileMoreBtn);
        FileSearchActivity files = Robolectric.buildActivity(FileSearchActivity.class, SignIn.started(FileSearchActivity.class)).setup().get();
        FileSearchResultFragment list = SignIn.await(() -> files.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FileSearchResultFragment && ((FileSearchResultFragment) f).getRowCount() > 0).map(f -> (FileSearchResultFragment) f).findFirst().orElse(null));
        for (int i = 0; i < 40 && !(list.reachedEnd && list.getRowCount() == 106); i++) {
            FileListLook.drag(files, list);
        }
        assertEquals(106, list.getRowCount());
        assertEquals(Arrays.asList("trip (106)"), FileListLook.barTitle(list.getActionBarView()));
    }

    /** Drags the result page up with a finger until the button is whole on the screen, then taps it there. */
    private static void dragTo(SearchResultFragment results, int button) throws Exception {
        View page = results.getView().findViewById(R.id.scroll_c4);
        View more = results.getView().findViewById(button);
        Rect shown = new Rect();
        for (int i = 0; i < 10 && !whole(more); i++) {
            page.getGlobalVisibleRect(shown);
            FileListLook.swipe(page.getRootView(), shown.centerX(), shown.bottom - 10, -(shown.height() - 20) / 2f, 50, 450);
            FileListLook.frame(results.getActivity());
        }
        assertTrue(whole(more));
        more.getGlobalVisibleRect(shown);
        FileListLook.touch(results.getActivity(), shown.centerX(), shown.centerY());
    }

    /** An album named "trip" of the user's photo, made on the story server by its API (the open lists are not told, as when another phone makes it). */
    private static void tripAlbum(String login) throws Exception {
        State state = SignIn.server().state;
        State.User user = state.userByLogin(login);
        State.Node photo = state.child(state.disks.get(user.diskId).rootId, "sea.jpg", false);
        StoryApiService stories = ((StoryRepository) ((CloudStoryManager) ((AppComponent) CloudApplication.getInstance().getPreferences())
                .downloaderProvider.get()).getRepository()).getApiService();
        assertTrue(stories.createAlbum(user.id, new AlbumPayload(new CreateAlbumRequest(CreationType.MANUAL, 0L, State.date(System.currentTimeMillis()),
                null, null, Arrays.asList(new CreateDesc(photo.id)), null, null, "trip"))).isSuccessful());
    }

    /** Types the query into the search screen just started, searches, and waits for its result page to be ready. */
    public static SearchResultFragment search(String query, Predicate<SearchResultFragment> ready) throws Exception {
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, SignIn.started(SearchActivity.class)).setup().get();
        screen.searchEditText.setText(query);
        screen.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return SignIn.await(() -> {
            Fragment page = screen.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
            return page instanceof SearchResultFragment && ready.test((SearchResultFragment) page) ? (SearchResultFragment) page : null;
        });
    }

    /** The picture shown at the start of the row that names the item. */
    private static Drawable picture(RecyclerView list, String name) {
        FileViewHolder row = (FileViewHolder) list.findContainingViewHolder(StoryHost.withText(list, name));
        assertTrue(name, row.getThumbnailView().isShown() && row.getThumbnailView().getWidth() > 0);
        return row.getThumbnailView().getDrawable();
    }

    /** The resource that the row's picture was made from. */
    private static int icon(RecyclerView list, String name) {
        return shadowOf(picture(list, name)).getCreatedFromResId();
    }

    /** The text shown first on the count's line: its section's name. */
    private static String nameOf(TextView count) {
        TextView name = (TextView) ((ViewGroup) count.getParent()).getChildAt(0);
        return name.isShown() && name.getWidth() > 0 ? name.getText().toString() : null;
    }

    private static boolean whole(View view) {
        Rect shown = new Rect();
        return view != null && view.isShown() && view.getHeight() > 0 && view.getGlobalVisibleRect(shown)
                && shown.height() == view.getHeight() && shown.width() == view.getWidth();
    }
}
