package app.ui.screens;

import static app.browse.main.ListScreens.idle;
import static app.browse.main.ListScreens.list;
import static app.browse.main.ListScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.autosave.dialog.NotificationSettingFragment;
import app.base.AppContext;
import app.common.CollectionUtil;
import app.browse.main.FileListFragment;
import app.browse.main.ListScreens;
import app.cloud.hidden.task.HiddenFolderFragment;
import album.folder.picker.AlbumFileFragment;
import album.folder.picker.AlbumFolderPickerFragment;
import album.folder.picker.HiddenFolderPickerFragment;
import app.cloud.story.CloudStoryManager;
import app.di.activities.AppComponent;
import app.gallery.main.GalleryScreen;
import app.search.SearchResultFragment;
import app.startup.BaseCloudApplication;
import app.story.StoryHost;
import app.story.download.CloudTransferManager;
import app.story.download.TransferFactory;
import app.story.download.TransferStatus;
import app.transfer.task.TransferTask;
import app.transfer.ui.UploadTabFragment;
import app.util.Utilities;
import app.story.feed.StoryFeedFragment;
import app.gallery.main.GalleryMainFragment;
import app.browse.main.FileListLook;
import app.ui.base.list.TabFragment;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.club.ClubCreateActivity;
import com.skt.prod.cloud.activities.club.ClubLauncherActivity;
import com.skt.prod.cloud.activities.club.ClubMainActivity;
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity;
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.VideoEditActivity;
import com.skt.prod.cloud.activities.main.FolderContentActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.pass.HiddenPasswordInputActivity;
import com.skt.prod.cloud.activities.recyclebin.RecycleBinActivity;
import com.skt.prod.cloud.activities.setting.verification.InternalSecondStepVerificationIdentifyActivity;
import com.skt.prod.cloud.activities.search.SearchActivity;
import com.skt.prod.cloud.activities.search.SearchImageListActivityTest;
import com.skt.prod.cloud.activities.setting.SettingActivity;
import com.skt.prod.cloud.activities.picker.FilePickerActivity;
import com.skt.prod.cloud.activities.picker.ImageVideoPickerActivity;
import com.skt.prod.cloud.activities.share.ShareContentActivity;
import com.skt.prod.cloud.activities.story.collage.CollagePickerActivity;
import com.skt.prod.cloud.activities.story.collage.CollageActivity;
import com.skt.prod.cloud.activities.objectrecognition.AllImageSearchKeywordActivity;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.transfer.TransferContentActivity;
import com.skt.prod.cloud.activities.view.password.PasswordLengthIndicatorView;
import com.skt.prod.cloud.activities.view.setting.SettingItemView;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.MediaData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import server.State;

/** Screens reached from the home screen show their controls, and a person's taps on them work. */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: the app's singletons keep the first application of a sandbox
@Config(instrumentedPackages = "app.ui.screens")
public class ScreenControlsTest {

    /** Taps the view as a person does: it has to be shown, with a size. */
    private static void tap(View view) {
        idle();
        assertTrue(view + " is not on the screen", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
        idle();
    }

    private static <T extends Activity> T open(Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, SignIn.started(type)).setup().get();
    }

    @Test
    public void plusShowsOnTheFilesTabAndOpensItsMenu() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("plus-shown");
        State state = SignIn.server().state;
        long root = state.disks.get(state.userByLogin("plus-shown").diskId).rootId;
        tap(home.findViewById(R.id.folder));
        SignIn.await(() -> list(home, FileListFragment.class, root, 1)).onRefresh();
        FileListFragment files = SignIn.await(() -> list(home, FileListFragment.class, root, 1));

        View plus = files.floatingButtonController.presenter.findViewById(R.id.iv_view_floating_action_button_inner_circle);
        // it slides in over the list, whole
        Rect shown = new Rect();
        until(() -> plus.isShown() && plus.getGlobalVisibleRect(shown) && shown.height() == plus.getHeight() && plus.getHeight() > 0);
        tap(plus);
        ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(R.id.fam_floating_actions_menu);
        assertTrue(menu.isShown() && menu.getChildCount() > 0);
    }

    @Test
    public void theHeaderButtonBesideSelectShowsTheFilesAsAGrid() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("grid-button");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("grid-button").diskId);
        ListScreens.file(state, disk.rootId, "notes.txt", new byte[] {1});
        FileListFragment files = ListScreens.folderTab(home, disk, 2);
        tap(files.getView().getRootView().findViewById(R.id.ib_list_type_change));
        // the text file's type icon on its tinted circle, in a grid cell
        View icon = SignIn.await(() -> StoryHost.withText(files.getView(), "notes.txt") == null ? null
                : ((View) StoryHost.withText(files.getView(), "notes.txt").getParent()).findViewById(R.id.iv_default_icon));
        assertTrue(icon.isShown() && icon.getWidth() > 0);
    }

    @Test
    public void settingsRowsShowTheirTitlesAndATapOnARowFlipsItsSwitch() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("settings-rows");
        tap(home.findViewById(R.id.etc));
        // the More tab's two header buttons read apart: Notices, then Settings, which is tapped
        View header = (View) home.findViewById(R.id.iv_etc_setting).getParent();
        assertEquals(home.findViewById(R.id.iv_etc_notice), StoryHost.withText(header, home.getString(R.string.etc_notice_dialogs)));
        tap(StoryHost.withText(header, home.getString(R.string.etc_setting_dialogs)));
        SettingActivity settings = open(SettingActivity.class);

        SettingItemView notification = settings.findViewById(R.id.siv_fragment_setting_main_notification);
        assertEquals(settings.getString(R.string.setting_notification), notification.viewHolder.titleView.getText().toString());
        assertTrue(notification.viewHolder.titleView.isShown() && notification.viewHolder.titleView.getHeight() > 0);
        tap(notification);
        NotificationSettingFragment page = (NotificationSettingFragment) settings.getCurrentPageFragment();

        // the advertising row: a tap on it flips its switch, and the server's answer is stored
        CloudPreferenceManager preferences = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
        boolean was = page.advertisingSwitch.isSwitchChecked();
        tap(page.advertisingSwitch);
        assertEquals(!was, page.advertisingSwitch.isSwitchChecked());
        until(() -> (preferences.getAdvertisingMessageAcceptanceEnabled() == 1) != was);
    }

    @Test
    public void appInfoShowsEitherUpToDateOrUpdate() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("app-info");
        tap(home.findViewById(R.id.etc));
        tap(home.findViewById(R.id.etc_button_app_info));
        SettingActivity settings = open(SettingActivity.class);
        boolean upToDate = settings.findViewById(R.id.tv_fragment_app_info_user_agreement_current_is_latest_version).isShown();
        boolean update = settings.findViewById(R.id.tv_fragment_app_info_user_agreement_update).isShown();
        assertTrue(upToDate != update);
    }

    /** Each text that the app declares says what its screen uses it for: none reads as its own name spelled out. */
    @Test
    public void noTextReadsAsItsOwnName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> names = new ArrayList<>();
        for (File values : new File("src/main/res/values").listFiles()) {
            Matcher declared = Pattern.compile("<string name=\"(\\w+)\"").matcher(Files.readString(values.toPath()));
            while (declared.find()) {
                String name = declared.group(1);
                String text = context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
                if (text.replaceAll("%\\d\\$[sd]|[^A-Za-z0-9]", "").equalsIgnoreCase(name.replace("_", ""))) {
                    names.add(name + ": " + text);
                }
            }
        }
        assertEquals(names.size() + " texts read as their names", List.of(), names);
    }

    /**
     * The folder invitation's answers, the photo editor's tools, the empty views' action and the Photos header's agreement
     * say what they do: no text is pieces of its view's name (a lone word that ends the name, "Close" on btn_close,
     * names its action); the invitation's answers look like buttons.
     */
    @Test
    public void layoutTextsSayWhatTheyDo() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("layout-texts");
        List<String> names = new ArrayList<>();
        for (int layout : new int[] {R.layout.activity_folder_ticket, R.layout.activity_edit_image, R.layout.view_file_empty,
                R.layout.view_album_empty, R.layout.layout_gallery_fragment_header}) {
            List<View> views = new ArrayList<>(List.of(LayoutInflater.from(home).inflate(layout, null)));
            for (int i = 0; i < views.size(); i++) {
                View view = views.get(i);
                for (int c = 0; view instanceof ViewGroup && c < ((ViewGroup) view).getChildCount(); c++) {
                    views.add(((ViewGroup) view).getChildAt(c));
                }
                String text = view instanceof TextView ? ((TextView) view).getText().toString().toLowerCase().replaceAll("[^a-z0-9]", "") : "";
                String name = view.getId() == View.NO_ID ? "" : home.getResources().getResourceEntryName(view.getId());
                if (!text.isEmpty() && name.replace("_", "").contains(text) && !name.endsWith("_" + text)) {
                    names.add(name + ": " + ((TextView) view).getText());
                }
            }
        }
        assertEquals(List.of(), names);
        View ticket = LayoutInflater.from(home).inflate(R.layout.activity_folder_ticket, null);
        assertNotNull(ticket.findViewById(R.id.btn_activity_folder_ticket_reject).getBackground());
        assertNotNull(ticket.findViewById(R.id.btn_activity_folder_ticket_accept).getBackground());
    }

    @Test
    public void theAppLockAndHiddenFolderKeypadsAreTyped() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("keypads");
        State.User user = SignIn.server().state.userByLogin("keypads");

        // The app lock's screen, as the app shows it while the lock is on: the password typed on its keypad opens it.
        CloudPreferenceManager preferences = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
        preferences.setSecondStepVerificationEnabled(true);
        preferences.setSecondStepVerificationFingerprintEnabled(false);
        preferences.setSecondStepVerificationPassword(Utilities.hashSha256("1357"));
        InternalSecondStepVerificationIdentifyActivity lock = Robolectric.buildActivity(InternalSecondStepVerificationIdentifyActivity.class).setup().get();
        type(lock.findViewById(R.id.nkv_fragment_base_password), "13");
        dots(lock.findViewById(R.id.pi_fragment_base_password), 2);
        type(lock.findViewById(R.id.nkv_fragment_base_password), "57");
        assertTrue(lock.isFinishing());
        preferences.setSecondStepVerificationEnabled(false);

        // The hidden folder's door: "create", then a new password typed twice makes the folder.
        home.onNewIntent(HomeGMActivity.createTargetIntent(home, HomeGMActivity.TargetActivity.HIDDEN, null));
        HiddenPasswordInputActivity door = open(HiddenPasswordInputActivity.class);
        assertEquals(door.getString(R.string.hidden_input_password_desc), door.titleView.getText().toString());
        tap(door.findViewById(R.id.tv_view_hidden_password_password_input_create));
        type(door.findViewById(R.id.nkv_activity_base_password_input), "246");
        dots(door.passwordIndicator, 3);
        type(door.findViewById(R.id.nkv_activity_base_password_input), "8");
        type(door.findViewById(R.id.nkv_activity_base_password_input), "2468");
        until(() -> user.hiddenDiskId != 0);
    }

    /** Taps the digits on a keypad (keys 0-8 are 1-9, key 10 is 0). */
    private static void type(View keypad, String digits) {
        for (char c : digits.toCharArray()) {
            tap(keypad.findViewWithTag(c == '0' ? 10 : c - '1'));
        }
    }

    /** The password's dots show, with art, and as many are filled as digits were typed. */
    private static void dots(PasswordLengthIndicatorView indicator, int typed) {
        for (int i = 0; i < indicator.dotCount; i++) {
            ImageView dot = indicator.dotViews[i];
            assertTrue("dot " + i, dot.isShown() && dot.getWidth() > 0 && dot.getDrawable() != null && dot.isSelected() == i < typed);
        }
    }

    @Test
    public void theSearchBoxTakesAQueryAndShowsTheFileFound() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("search-box");
        State state = SignIn.server().state;
        State.User user = state.userByLogin("search-box");
        state.newNode(user.diskId, state.disks.get(user.diskId).rootId, false, "holiday.txt").data = new byte[] {1};

        tap(home.findViewById(R.id.story));
        StoryFeedFragment feed = SignIn.await(() -> feedOf(home));
        tap(feed.gnbHeaderView.findViewById(R.id.iv_gnb_header_search));
        SearchActivity search = open(SearchActivity.class);
        tap(search.searchEditText);
        search.searchEditText.setText("holiday");
        search.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View row = SignIn.await(() -> {
            Fragment page = search.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
            return page instanceof SearchResultFragment && page.getView() != null ? StoryHost.withText(page.getView(), "holiday.txt") : null;
        });
        assertTrue(row.isShown() && row.getHeight() > 0);
    }

    private static StoryFeedFragment feedOf(HomeGMActivity home) {
        idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            for (Fragment c : f.isAdded() ? f.getChildFragmentManager().getFragments() : java.util.List.<Fragment>of()) {
                if (c instanceof StoryFeedFragment && c.getView() != null) {
                    return (StoryFeedFragment) c;
                }
            }
        }
        return null;
    }

    @Test
    public void theStoryFeedShowsItsFirstCardOnTheScreen() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("feed-card");
        AppComponent component = (AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences();
        CloudStoryManager manager = (CloudStoryManager) component.storyManagerProvider.get();
        assertEquals(0, manager.createMovie(StoryHost.cloudPhotos("feed-card", "sea.jpg")));

        tap(home.findViewById(R.id.story));
        StoryFeedFragment feed = SignIn.await(() -> {
            StoryFeedFragment shown = feedOf(home);
            return shown != null && StoryHost.cards(shown.getRows()).size() == 1 ? shown : null;
        });
        int first = feed.getRows().indexOf(StoryHost.cards(feed.getRows()).get(0));
        RecyclerView.ViewHolder card = SignIn.await(() -> feed.recyclerView.findViewHolderForAdapterPosition(first));
        assertTrue(card.itemView.getHeight() > 0 && card.itemView.getTop() < feed.recyclerView.getHeight());
    }

    @Test
    public void theSharingAndTransferTabStripsShowTheirTitlesAndATapSelectsAPage() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("tab-strips");
        tap(home.findViewById(R.id.etc));
        tap(home.findViewById(R.id.siv_etc_share));
        ShareContentActivity sharing = open(ShareContentActivity.class);
        tabStrip((TabFragment) sharing.getCurrentPageFragment());

        tap(home.findViewById(R.id.siv_etc_transfer));
        TransferContentActivity transfers = open(TransferContentActivity.class);
        tabStrip(transfers.tabsFragment);
    }

    @Test
    public void theTransferListOpensAtItsLastUploadWithItsTopRowWhole() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("five-uploads");
        State state = SignIn.server().state;
        long root = state.disks.get(state.userByLogin("five-uploads").diskId).rootId;
        File folder = Files.createTempDirectory("uploads").toFile();
        for (int i = 0; i < 5; i++) {
            File photo = new File(folder, "photo" + i + ".jpg");
            Files.write(photo.toPath(), new byte[100]);
            CloudTransferManager.getInstance().enqueue(TransferTask.Kind.UPLOAD, List.of(TransferFactory.createDownload(photo, root, "/")), false);
        }
        SignIn.await(() -> CloudTransferManager.getInstance().getTransfers(TransferTask.Kind.UPLOAD).values().stream()
                .allMatch(upload -> upload.state == TransferStatus.SUCCESS) ? true : null);

        tap(home.findViewById(R.id.etc));
        tap(home.findViewById(R.id.siv_etc_transfer));
        TransferContentActivity transfers = open(TransferContentActivity.class);
        UploadTabFragment uploads = SignIn.await(() -> transfers.tabsFragment.getChildFragmentManager().getFragments().stream()
                .filter(page -> page instanceof UploadTabFragment && ((UploadTabFragment) page).recyclerView.getChildCount() > 0)
                .map(page -> (UploadTabFragment) page).findFirst().orElse(null));
        idle();
        // the list ends at the last upload, and its top row is whole below the tab strip
        RecyclerView list = uploads.recyclerView;
        View top = list.getChildAt(0);
        assertTrue(list.getChildAdapterPosition(top) > 0);
        assertEquals(list.getPaddingTop(), top.getTop());
        View last = list.getLayoutManager().findViewByPosition(4);
        assertTrue(last.getBottom() <= list.getHeight() - list.getPaddingBottom());
    }

    /** Each home tab's page, the Photos tab's title and the Phone data header with it, lies on an opaque colour that covers all of the tabs' pages (the home window's own ground is cleared). */
    @Test
    public void eachHomeTabIsDrawnOnAGround() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("home-ground");
        ViewGroup pages = home.findViewById(R.id.vf_fragment_main_content);
        for (int tab : new int[] {R.id.folder, R.id.gallery, R.id.story, R.id.phonedata, R.id.etc}) {
            tap(home.findViewById(tab));
            FileListLook.frame(home);
            Rect area = new Rect();
            Rect ground = new Rect();
            assertTrue(pages.getGlobalVisibleRect(area));
            View page = null;
            for (int i = 0; i < pages.getChildCount(); i++) {
                page = pages.getChildAt(i).getLeft() == pages.getScrollX() ? pages.getChildAt(i) : page;
            }
            View drawn = page;
            while (drawn != null && !(drawn.getBackground() instanceof ColorDrawable && Color.alpha(((ColorDrawable) drawn.getBackground()).getColor()) == 255
                    && drawn.getGlobalVisibleRect(ground) && ground.contains(area))) {
                drawn = drawn.getParent() instanceof View ? (View) drawn.getParent() : null;
            }
            assertNotNull(home.getResources().getResourceEntryName(tab) + " tab's page lies on no ground", drawn);
        }
    }

    /** Every pixel of the window is drawn (the pager screens clear the window's own ground): the Files tab after the Photos tab was opened, bar and all, a folder opened on it, and the trash. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the window is drawn to pixels
    public void theHomeTabsAndOpenedScreensDrawEveryPixel() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("ground-pixels");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("ground-pixels").diskId);
        State.Node empty = state.newNode(disk.id, disk.rootId, true, "empty");
        tap(home.findViewById(R.id.gallery));
        FileListLook.frame(home);
        FileListFragment files = ListScreens.folderTab(home, disk, 2);
        allDrawn(home);
        tap(ListScreens.row(files, "empty"));
        SignIn.await(() -> list(home, FileListFragment.class, empty.id, 0));
        allDrawn(home);
        home.onBackPressed();
        tap(home.findViewById(R.id.etc));
        tap(home.findViewById(R.id.siv_etc_trash));
        allDrawn(open(RecycleBinActivity.class));
    }

    /** The window drawn as a phone draws it, on a clear canvas: no pixel is left clear. */
    private static void allDrawn(Activity screen) {
        FileListLook.frame(screen);
        View window = screen.getWindow().getDecorView();
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        int clear = 0;
        for (int y = 0; y < drawn.getHeight(); y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                clear += Color.alpha(drawn.getPixel(x, y)) < 255 ? 1 : 0;
            }
        }
        assertEquals(screen.getLocalClassName() + ": pixels drawn nothing", 0, clear);
    }

    /** A bar's text button reads on its bar when on (4.5:1 or more) and looks plainly off when off: the hidden folder's picker (navy), a story's picker (orange), a new club's bar over its cover (as its title, on each cover). */
    @Test
    public void barTextButtonsReadOnTheirBarAndLookOffWhenOff() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("bar-buttons");
        State state = SignIn.server().state;
        State.User user = state.userByLogin("bar-buttons");

        // the hidden folder made behind its password, "a.txt" in it; ⋮ → Copy opens its picker
        home.onNewIntent(HomeGMActivity.createTargetIntent(home, HomeGMActivity.TargetActivity.HIDDEN, null));
        HiddenPasswordInputActivity door = open(HiddenPasswordInputActivity.class);
        tap(door.findViewById(R.id.tv_view_hidden_password_password_input_create));
        type(door.findViewById(R.id.nkv_activity_base_password_input), "2468");
        type(door.findViewById(R.id.nkv_activity_base_password_input), "2468");
        until(() -> user.hiddenDiskId != 0);
        ListScreens.file(state, state.disks.get(user.hiddenDiskId).rootId, "a.txt", new byte[] {1});
        FolderContentActivity folder = open(FolderContentActivity.class);
        HiddenFolderFragment list = SignIn.await(() -> ListScreens.listWith(folder, HiddenFolderFragment.class, -1, "a.txt"));
        tap(ListScreens.row(list, "a.txt").findViewById(R.id.iv_more_icon));
        ListScreens.tapOption(3);
        FilePickerActivity picker = open(FilePickerActivity.class);
        HiddenFolderPickerFragment pick = SignIn.await(() -> ListScreens.listWith(picker, HiddenFolderPickerFragment.class, -1, "a.txt"));
        readsOnItsBar(pick.actionButton, picker.getTActionBar().colorState.backgroundColor);

        // the story tab's "+" → Collage: its picker's Next on the orange bar
        StoryFeedFragment feed = StoryHost.storyTab(home, 0);
        ListScreens.tapPlus(feed.getFabBinder().presenter, feed.getString(R.string.story_collage));
        CollagePickerActivity photos = open(CollagePickerActivity.class);
        readsOnItsBar(photos.saveButton, photos.getTActionBar().colorState.backgroundColor);

        // a new club's Create, on its clear bar over the cover, is white as the bar's title; off, faint
        ClubCreateActivity club = Robolectric.buildActivity(ClubCreateActivity.class, new Intent(home, ClubCreateActivity.class)).setup().get();
        ColorStateList create = ((TextView) club.createButton.findViewById(R.id.tv_view_actionbar_text_button)).getTextColors();
        assertEquals(club.getTActionBar().getTitleView().textColor, create.getColorForState(new int[] {android.R.attr.state_enabled}, 0));
        assertTrue(Color.alpha(create.getColorForState(new int[] {-android.R.attr.state_enabled}, 0)) < 0x80);
        // and reads on each of the covers that a club may get
        for (int cover = 0; cover < 5; cover++) {
            int color = ((GradientDrawable) club.getDrawable(CollectionUtil.getCoverImageResource(cover))).getColor().getDefaultColor();
            assertTrue("cover " + cover, ColorUtils.calculateContrast(create.getColorForState(new int[] {android.R.attr.state_enabled}, 0), color) >= 4.5);
        }
    }

    /** The button's text, on and off, drawn on the bar's colour: on reads at 4.5:1 or more, off plainly apart from on (WCAG contrast). */
    private static void readsOnItsBar(View button, int bar) {
        idle();
        TextView text = button instanceof TextView ? (TextView) button : button.findViewById(R.id.tv_view_actionbar_text_button);
        assertTrue(text.isShown() && text.getWidth() > 0);
        int on = ColorUtils.compositeColors(text.getTextColors().getColorForState(new int[] {android.R.attr.state_enabled}, 0), bar);
        int off = ColorUtils.compositeColors(text.getTextColors().getColorForState(new int[] {-android.R.attr.state_enabled}, 0), bar);
        assertTrue(text.getText() + " reads " + ColorUtils.calculateContrast(on, bar), ColorUtils.calculateContrast(on, bar) >= 4.5);
        assertTrue(text.getText() + " off looks on", ColorUtils.calculateContrast(on, off) >= 3);
    }

    /** Each tab shows its page's title; a tap on the last selects its page. */
    private static void tabStrip(TabFragment tabs) {
        int count = tabs.getPageCount();
        assertEquals(count, tabs.tabLayout.getChildCount());
        for (int i = 0; i < count; i++) {
            TextView tab = (TextView) tabs.tabLayout.getChildAt(i);
            assertEquals(tabs.getPageTitle(i).toString(), tab.getText().toString());
            assertTrue(tab.isShown() && tab.getWidth() > 0);
        }
        tap(tabs.tabLayout.getChildAt(count - 1));
        assertEquals(count - 1, tabs.viewPager.getCurrentItem());
    }

    @Test
    public void aClubsNameAndMemberCountReadOnItsCover() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("club-cover-text");
        tap(home.findViewById(R.id.etc));
        View clubRow = home.findViewById(R.id.siv_etc_club);
        clubRow.requestRectangleOnScreen(new Rect(0, 0, clubRow.getWidth(), clubRow.getHeight()), true);
        tap(clubRow);
        Robolectric.buildActivity(ClubLauncherActivity.class, SignIn.started(ClubLauncherActivity.class)).setup();
        ClubCreateActivity create = open(ClubCreateActivity.class);
        create.coverView.clubNameEditText.getEditText().setText("Climbing crew");
        tap(create.createButton);
        ClubMainActivity club = open(ClubMainActivity.class);
        idle();
        // "Climbing crew" and "1 members" read at 4.5:1 or more on each of the covers a new club may get
        for (TextView text : new TextView[] {club.clubNameText, club.memberCountText}) {
            assertTrue(text.getText() + " is not on the screen", text.isShown() && text.getWidth() > 0);
            for (int cover = 0; cover < 5; cover++) {
                int color = ((GradientDrawable) club.getDrawable(CollectionUtil.getCoverImageResource(cover))).getColor().getDefaultColor();
                double contrast = ColorUtils.calculateContrast(ColorUtils.compositeColors(text.getCurrentTextColor(), color), color);
                assertTrue(text.getText() + " on cover " + cover + " reads " + contrast, contrast >= 4.5);
            }
        }
    }

    /** The bars' titles read on their white bars (4.5:1 or more): the Photos tab's labels "all" page and the story tab's "+" → Collage editor (they were white on white); the editor's Create reads there too and looks off when off. */
    @Test
    // the label requests' singletons keep the Photos tabs of earlier sign-ins: a sandbox of its own
    @Config(instrumentedPackages = "app.business.recognition")
    public void barTitlesReadOnTheirWhiteBars() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("bar-titles");
        // the photo analysis agreed to, as the agreement page's close leaves it and records it on the server; a beach photo in the cloud
        CloudPreferenceManager preferences = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
        preferences.setStoryAutoSuggestionAcceptanceEnabled(1);
        preferences.setStoryTermsStatus(-1);
        synchronized (SignIn.server().state) {
            SignIn.server().state.userByLogin("bar-titles").settings.put("CREATE_AUTO_STORY_CARD", "Y");
        }
        ArrayList<MediaData> photos = StoryHost.cloudPhotos("bar-titles", "beach.jpg");
        GalleryScreen.phone();
        // the labels strip's "all" (its keyword empty)
        tap(SearchImageListActivityTest.row((GalleryMainFragment) FragmentManager.findFragment(GalleryScreen.open(home, 1)), ""));
        titleReadsOnItsBar(open(AllImageSearchKeywordActivity.class).getTActionBar(), home.getString(R.string.common_show_all));

        // the story tab's "+" → Collage: the photo chosen in its picker, then the editor
        StoryFeedFragment feed = StoryHost.storyTab(home, 0);
        ListScreens.tapPlus(feed.getFabBinder().presenter, feed.getString(R.string.story_collage));
        CollagePickerActivity picker = open(CollagePickerActivity.class);
        picker.returnSelectedMediaList(photos);
        CollageActivity editor = Robolectric.buildActivity(CollageActivity.class, shadowOf(picker).getNextStartedActivityForResult().intent).setup().get();
        titleReadsOnItsBar(editor.getTActionBar(), home.getString(R.string.story_collage));
        readsOnItsBar(StoryHost.withText(editor.getTActionBar(), home.getString(R.string.common_create)), editor.getTActionBar().colorState.backgroundColor);
    }

    /** The grey titles (gray_7) read on their white bars (4.5:1 or more): the More tab's Settings, Trash and Sharing, and the Files tab's "+" → Photos and videos album list. */
    @Test
    public void greyBarTitlesReadOnTheirWhiteBars() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("grey-titles");
        tap(home.findViewById(R.id.etc));
        tap(home.findViewById(R.id.iv_etc_setting));
        titleReadsOnItsBar(open(SettingActivity.class).getTActionBar(), home.getString(R.string.common_preferences));
        tap(home.findViewById(R.id.siv_etc_trash));
        titleReadsOnItsBar(open(RecycleBinActivity.class).getTActionBar(), home.getString(R.string.common_trash));
        tap(home.findViewById(R.id.siv_etc_share));
        titleReadsOnItsBar(open(ShareContentActivity.class).getTActionBar(), home.getString(R.string.share_list_title));
        State state = SignIn.server().state;
        GalleryScreen.phone();
        ListScreens.tapPlus(ListScreens.folderTab(home, state.disks.get(state.userByLogin("grey-titles").diskId), 1), R.string.common_media);
        ImageVideoPickerActivity picker = open(ImageVideoPickerActivity.class);
        SignIn.await(() -> picker.getCurrentPageFragment() instanceof AlbumFolderPickerFragment ? picker : null);
        titleReadsOnItsBar(picker.getTActionBar(), home.getString(R.string.common_media));
    }

    /** The bar's title shows that text, drawn in a colour that reads on the bar (WCAG contrast). */
    private static void titleReadsOnItsBar(TActionBar bar, String title) {
        idle();
        assertEquals(List.of(title), FileListLook.barTitle(bar));
        int color = ColorUtils.compositeColors(FileListLook.barTitlePaint(bar).getColor(), bar.colorState.backgroundColor);
        assertTrue(title + " reads " + ColorUtils.calculateContrast(color, bar.colorState.backgroundColor), ColorUtils.calculateContrast(color, bar.colorState.backgroundColor) >= 4.5);
    }

    /** The album list's Select (white bar), an album's All (orange bar), its save bar's Save (over the white list) and the video trim's Complete (black bar) read on their bars and look off when off. */
    @Test
    public void pickerAndTrimBarControlsReadOnTheirBarAndLookOffWhenOff() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("picker-controls");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("picker-controls").diskId);
        ListScreens.file(state, disk.rootId, "notes.txt", new byte[] {1});
        File video = GalleryScreen.phone().addVideo("walk.mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'}, 4000, 1_700_000_000_000L);
        MediaFormat track = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        track.setLong(MediaFormat.KEY_DURATION, 4_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), track, new byte[64]);
        GalleryScreen.scan();

        // the Files tab's "+" → Photos and videos: the album list's Select, then the album's All
        ListScreens.tapPlus(ListScreens.folderTab(home, disk, 2), R.string.common_media);
        ImageVideoPickerActivity picker = open(ImageVideoPickerActivity.class);
        AlbumFolderPickerFragment albums = SignIn.await(() -> picker.getCurrentPageFragment() instanceof AlbumFolderPickerFragment
                && ((AlbumFolderPickerFragment) picker.getCurrentPageFragment()).recyclerView.getChildCount() > 0
                ? (AlbumFolderPickerFragment) picker.getCurrentPageFragment() : null);
        readsOnItsBar(albums.selectButton, drawn(picker.getTActionBar()));
        tap(albums.recyclerView.getChildAt(0).findViewById(R.id.ll_view_album_list_item));
        AlbumFileFragment album = SignIn.await(() -> picker.getCurrentPageFragment() instanceof AlbumFileFragment
                && ((AlbumFileFragment) picker.getCurrentPageFragment()).selectAllLabel != null ? (AlbumFileFragment) picker.getCurrentPageFragment() : null);
        until(() -> drawn(picker.getTActionBar()) == picker.getColor(R.color.orange));
        readsOnItsBar(album.selectAllLabel, drawn(picker.getTActionBar()));
        readsOnItsBar(album.saveButton, Color.WHITE);

        // the Photos tab → the video → edit: the trim screen's Complete
        ImageVideoViewerActivity viewer = GalleryScreen.tap(GalleryScreen.open(home, 1), "walk.mp4");
        tap(SignIn.await(() -> viewer.getWindow().getDecorView().findViewById(41)));
        VideoEditActivity trim = open(VideoEditActivity.class);
        readsOnItsBar(StoryHost.withText(trim.getTActionBar(), trim.getString(R.string.common_complete)), drawn(trim.getTActionBar()));
    }

    /** The bar's colour as drawn: its overlay over its background. */
    private static int drawn(TActionBar bar) {
        return ColorUtils.compositeColors(bar.colorState.overlayColor, bar.colorState.backgroundColor);
    }
}
