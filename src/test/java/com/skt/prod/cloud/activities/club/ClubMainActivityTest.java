package com.skt.prod.cloud.activities.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.graphics.ColorUtils;

import album.folder.picker.FolderPickerFragment;

import app.base.activity.SelectableItem;
import app.browse.main.FileListLook;
import app.browse.main.ListScreens;
import app.club.ClubMediaManager;
import app.club.api.ClubServiceImpl;
import app.content.model.MediaScope;
import app.fileoption.PopupMenuView;
import app.gallery.main.HostMediaStore;
import app.gallery.thumbnail.PickerThumbnailView;
import app.media.cache.TorvoTroMode;
import app.ui.dialog.FloatingMenuDialog;
import app.ui.dialog.OptionBottomSheet;
import app.ui.secondstep.AppLockSettingTest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.skt.prod.cloud.OtherUser;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.picker.FilePickerActivity;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;
import com.skt.prod.cloud.model.ClubMediaData;
import com.skt.prod.cloud.model.FileData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/** Making a club by the buttons of its bar; adding to the club from my cloud: the club screen (its name in its bar), its plus button at the bottom right, the picker's chosen files, and the club's content list. */
// A sandbox of its own: the app keeps singletons made with the first application of a sandbox.
@Config(instrumentedPackages = "app.club")
@RunWith(RobolectricTestRunner.class)
public class ClubMainActivityTest {

    @Test
    public void filesFromMyCloudAreAddedAndShownInTheClub() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("photographer");
        State state = SignIn.server().state;
        State.User user = state.userByLogin("photographer");
        State.Disk disk = state.disks.get(user.diskId);
        for (String name : new String[] {"sea.jpg", "hill.jpg"}) {
            state.newNode(disk.id, disk.rootId, false, name).data = new byte[] {1, 2, 3};
        }
        new ClubServiceImpl().searchClub("바다 여행", 0);   // the user's club

        // the club screen, from the launcher
        ClubLauncherActivity.start(home, null);
        Robolectric.buildActivity(ClubLauncherActivity.class, SignIn.started(ClubLauncherActivity.class)).setup();
        ClubMainActivity main = Robolectric.buildActivity(ClubMainActivity.class,
                SignIn.started(ClubMainActivity.class)).setup().get();
        SignIn.await(() -> main.emptyView.getParent() != null ? true : null);   // nothing in the club yet

        // the club's name shows in its bar, and its plus button sits at the screen's bottom right
        Rect bar = new Rect();
        Rect name = new Rect();
        assertTrue(main.findViewById(R.id.tb_activity_base_app_compat).getGlobalVisibleRect(bar));
        assertEquals("바다 여행", main.clubNameText.getText().toString());
        assertTrue(main.clubNameText.isShown() && main.clubNameText.getGlobalVisibleRect(name) && bar.contains(name));
        View screen = main.getWindow().getDecorView();
        Rect plus = new Rect();
        assertTrue(main.floatingButton.innerCircle.getGlobalVisibleRect(plus));
        assertTrue(plus.centerX() > screen.getWidth() * 3 / 4 && plus.centerY() > screen.getHeight() * 3 / 4);

        // plus button → "from my cloud" → the picker with both files chosen
        AppLockSettingTest.tap(main.floatingButton.innerCircle);
        FloatingMenuDialog menu = (FloatingMenuDialog) ShadowDialog.getLatestDialog();
        menu.menuItems.get(0).listener.onClick(null);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick.intent).setup().get();
        FolderPickerFragment root = SignIn.await(() -> {
            Object page = picker.getCurrentPageFragment();
            return page instanceof FolderPickerFragment && ((FolderPickerFragment) page).getRowCount() >= 2
                    ? (FolderPickerFragment) page : null;
        });
        List<Long> chosen = new ArrayList<>();
        for (Object row : new ArrayList<>(root.getRows())) {
            SelectableItem<?> item = (SelectableItem<?>) row;
            if (item.data instanceof FileData && ((FileData) item.data).fileId > 0) {
                root.onStateChanged(item, true);   // the row's check box
                chosen.add(((FileData) item.data).fileId);
            }
        }
        assertEquals(2, chosen.size());
        root.confirmButton.findViewById(R.id.tv_view_actionbar_text_button).performClick();
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // UploadClubContent copied them into the club, and the club's list shows them
        List<ClubMediaData> shown = SignIn.await(() -> {
            List<ClubMediaData> page = new ArrayList<>();
            for (Object media : ClubMediaManager.Holder.instance.getMediaList(MediaScope.AllMedia, 0, 10)) {
                page.add((ClubMediaData) media);
            }
            return page.size() == 2 && main.torvoTro.getVisibility() == View.VISIBLE ? page : null;
        });
        List<String> names = new ArrayList<>();
        for (ClubMediaData media : shown) {
            names.add(media.fileName);
            assertEquals(true, chosen.contains(media.fileId));
        }
        assertEquals(true, names.contains("sea.jpg") && names.contains("hill.jpg"));
        assertEquals(View.GONE, main.emptyView.getVisibility());
        assertFalse(main.isEmpty);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }

    @Test
    public void aClubIsMadeByItsCreateButtonAndItsSettingsAndSelectOpen() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("club-maker");
        AppLockSettingTest.tap(home.findViewById(R.id.etc));
        View clubRow = home.findViewById(R.id.siv_etc_club);
        clubRow.requestRectangleOnScreen(new Rect(0, 0, clubRow.getWidth(), clubRow.getHeight()), true);   // scrolled to
        touch(clubRow);
        Robolectric.buildActivity(ClubLauncherActivity.class, SignIn.started(ClubLauncherActivity.class)).setup();

        // no club yet: the name typed in the cover's field, then Create at the bar's right
        ClubCreateActivity create = Robolectric.buildActivity(ClubCreateActivity.class, SignIn.started(ClubCreateActivity.class)).setup().get();
        EditText name = create.coverView.clubNameEditText.getEditText();
        touch(name);
        assertTrue(name.hasFocus());
        name.setText("Sea trip");
        touch(create.createButton);
        Intent opened = SignIn.started(ClubMainActivity.class);
        OtherUser me = new OtherUser(SignIn.server().state.userByLogin("club-maker"));
        JsonObject club = me.call("club", "GetJoinedClubList", new JsonObject()).getAsJsonArray("CLUB_LIST").get(0).getAsJsonObject();
        assertEquals("Sea trip", club.get("TITLE").getAsString());

        // a photo in the club; on its screen ⚙ opens the club's settings and Select the selection
        State state = SignIn.server().state;
        State.User user = state.userByLogin("club-maker");
        JsonObject upload = new JsonObject();
        upload.add("CLUB_ID", club.get("CLUB_ID"));
        upload.add("FILE_LIST", new JsonArray());
        JsonObject file = new JsonObject();
        synchronized (state) {
            file.addProperty("FILE_ID", state.newNode(user.diskId, state.disks.get(user.diskId).rootId, false, "sea.jpg").id);
        }
        upload.getAsJsonArray("FILE_LIST").add(file);
        me.call("club", "UploadClubContent", upload);
        ClubMainActivity main = Robolectric.buildActivity(ClubMainActivity.class, opened).setup().get();
        SignIn.await(() -> main.selectButton.isEnabled() ? true : null);
        touch(main.getTActionBar().rightButtonContainer.getChildAt(0));
        assertEquals(ClubSettingActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        touch(main.selectButton);
        assertEquals(TorvoTroMode.SELECTOR, main.torvoTro.browserMode);
    }

    @Test
    public void saveAndShareReleaseLeaveSelectModeWithNothingTicked() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("club-ticker");
        State state = SignIn.server().state;
        OtherUser me = new OtherUser(state.userByLogin("club-ticker"));
        JsonObject club = newClub(me, "ticks");
        JsonObject file = new JsonObject();
        synchronized (state) {
            file.addProperty("FILE_ID", state.newNode(me.user.diskId, state.disks.get(me.user.diskId).rootId, false, "sea.jpg").id);
        }
        club.getAsJsonArray("FILE_LIST").add(file);
        me.call("club", "UploadClubContent", club);
        ClubLauncherActivity.start(home, null);
        Robolectric.buildActivity(ClubLauncherActivity.class, SignIn.started(ClubLauncherActivity.class)).setup();
        ClubMainActivity main = Robolectric.buildActivity(ClubMainActivity.class, SignIn.started(ClubMainActivity.class)).setup().get();
        TorvoTroView grid = SignIn.await(() -> main.selectButton.isEnabled() && main.torvoTro.visibleThumbnails.size() > 0 ? main.torvoTro : null);

        // Select, the photo, Save: browsing again, with no tick
        touch(main.selectButton);
        touch(grid.visibleThumbnails.valueAt(0));
        assertEquals(1, grid.getSelectedMediaCount());
        touch(((PopupMenuView) main.mediaAdapter.current).popupView.findViewById(13));
        assertEquals(TorvoTroMode.BROWSER, grid.browserMode);
        assertEquals(0, grid.getSelectedMediaCount());

        // Select again: one touch ticks it; Share release (29, then the sheet's row) empties the club and ends select mode
        touch(main.selectButton);
        touch(grid.visibleThumbnails.valueAt(0));
        assertEquals(1, grid.getSelectedMediaCount());
        touch(((PopupMenuView) main.mediaAdapter.current).popupView.findViewById(29));
        touch(((OptionBottomSheet) ShadowDialog.getLatestDialog()).contentLayout.findViewWithTag(29));
        SignIn.await(() -> me.call("club", "GetClubContentList", club).getAsJsonArray("CLUB_CONTENT_LIST").size() == 0 ? true : null);
        assertEquals(TorvoTroMode.BROWSER, grid.browserMode);
        assertEquals(0, grid.getSelectedMediaCount());
    }

    /** A club of 36 photos over 4 days: a drag up its grid folds the cover as the grid scrolls on (the bar's title and arrow still read on it), a drag down in mid-list scrolls the grid back, and a pull at the grid's top refreshes it with a photo added since. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // frames are drawn
    public void theGridFoldsTheCoverAndRefreshesOnlyAtItsTop() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("club-scroller");
        State state = SignIn.server().state;
        OtherUser me = new OtherUser(state.userByLogin("club-scroller"));
        JsonObject club = fourDays(me, 37);
        JsonObject last = club.getAsJsonArray("FILE_LIST").remove(36).getAsJsonObject();   // added later
        me.call("club", "UploadClubContent", club);
        ClubLauncherActivity.start(home, null);
        Robolectric.buildActivity(ClubLauncherActivity.class, SignIn.started(ClubLauncherActivity.class)).setup();
        ClubMainActivity main = Robolectric.buildActivity(ClubMainActivity.class, SignIn.started(ClubMainActivity.class)).setup().get();
        TorvoTroView grid = SignIn.await(() -> main.torvoTro.getMediaCount() == 36 && main.torvoTro.visibleThumbnails.size() > 0 ? main.torvoTro : null);
        View window = main.getWindow().getDecorView();
        Rect shown = new Rect();

        // two drags up: the cover folds to the bar, and the grid scrolls on
        for (int i = 0; i < 2; i++) {
            FileListLook.frame(main);
            assertTrue(grid.isShown() && grid.getGlobalVisibleRect(shown));
            FileListLook.swipe(window, shown.centerX(), shown.bottom - 10, -(shown.height() - 20), 50, 450);
        }
        FileListLook.frame(main);
        int folded = main.appBarLayout.getTop();
        assertEquals(-main.appBarLayout.getTotalScrollRange(), folded);
        barReadsOnTheCover(main);
        int scrolled = grid.getCurrentScrollY();
        assertTrue(scrolled > 200);

        // a drag down in mid-list scrolls the grid back; no refresh
        assertTrue(grid.getGlobalVisibleRect(shown));
        FileListLook.swipe(window, shown.centerX(), shown.top + 10, 150, 50, 450);
        FileListLook.frame(main);
        assertFalse(main.refreshLayout.isRefreshing());
        assertTrue(grid.getCurrentScrollY() < scrolled - 100);
        assertEquals(folded, main.appBarLayout.getTop());

        // drags down to the grid's top open the cover; a pull there lists the photo added since
        for (int i = 0; i < 10 && (grid.getCurrentScrollY() > 0 || main.appBarLayout.getTop() < 0); i++) {
            assertTrue(grid.getGlobalVisibleRect(shown));
            FileListLook.swipe(window, shown.centerX(), shown.top + 10, shown.height() - 20, 50, 450);
            FileListLook.frame(main);
        }
        assertEquals(0, main.appBarLayout.getTop());
        barReadsOnTheCover(main);
        assertFalse(main.refreshLayout.isRefreshing());
        club.add("FILE_LIST", new JsonArray());
        club.getAsJsonArray("FILE_LIST").add(last);
        me.call("club", "UploadClubContent", club);
        FileListLook.pull(main, main.refreshLayout);
        assertTrue(main.refreshLayout.isRefreshing());
        ListScreens.until(() -> {
            FileListLook.frame(main);
            return !main.refreshLayout.isRefreshing() && grid.getMediaCount() == 37;
        });
    }

    /** Select mode in a club of 36 photos over 4 days, added in one go: two photos ticked show 1 and 2, the others an empty box. */
    @Test
    public void inSelectModeOnlyTheTickedPhotosLookTickedEachWithItsNumber() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("club-numbers");
        OtherUser me = new OtherUser(SignIn.server().state.userByLogin("club-numbers"));
        me.call("club", "UploadClubContent", fourDays(me, 36));
        ClubLauncherActivity.start(home, null);
        Robolectric.buildActivity(ClubLauncherActivity.class, SignIn.started(ClubLauncherActivity.class)).setup();
        ClubMainActivity main = Robolectric.buildActivity(ClubMainActivity.class, SignIn.started(ClubMainActivity.class)).setup().get();
        TorvoTroView grid = SignIn.await(() -> main.selectButton.isEnabled() && main.torvoTro.getMediaCount() == 36
                && main.torvoTro.visibleThumbnails.size() > 4 ? main.torvoTro : null);

        touch(main.selectButton);
        List<PickerThumbnailView> photos = new ArrayList<>();
        for (int i = 0; i < grid.visibleThumbnails.size(); i++) {
            if (grid.visibleThumbnails.valueAt(i) instanceof PickerThumbnailView && grid.visibleThumbnails.valueAt(i).isShown()) {
                photos.add((PickerThumbnailView) grid.visibleThumbnails.valueAt(i));
            }
        }
        assertTrue(photos.size() > 3);
        PickerThumbnailView first = photos.get(0);
        PickerThumbnailView second = photos.get(2);
        touch(first);
        touch(second);
        assertEquals(2, grid.getSelectedMediaCount());
        for (PickerThumbnailView photo : photos) {
            String number = photo == first ? "1" : photo == second ? "2" : null;
            assertEquals(number != null, photo.orderText.isShown());
            assertEquals(number == null, photo.checkBox.isShown());
            if (number != null) {
                assertEquals(number, photo.orderText.getText().toString());
            } else {
                assertFalse(photo.checkBox.isChecked());
            }
        }
    }

    /** The bar's title and back arrow, as the window draws them, read on the cover around them at 4.5:1 or more (WCAG contrast). */
    private static void barReadsOnTheCover(ClubMainActivity main) {
        View window = main.getWindow().getDecorView();
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        for (View part : new View[] {main.getTActionBar().getTitleView(), main.getTActionBar().leftButton}) {
            Rect at = new Rect();
            assertTrue(part.isShown() && part.getGlobalVisibleRect(at));
            int ground = drawn.getPixel(at.left, at.top);
            double best = 0;
            for (int x = at.left; x < at.right; x++) {
                for (int y = at.top; y < at.bottom; y++) {
                    best = Math.max(best, ColorUtils.calculateContrast(drawn.getPixel(x, y), ground));
                }
            }
            assertTrue(part + " reads " + best, best >= 4.5);
        }
    }

    /** A finger's tap on the middle of the view, as its window gets it. */
    private static void touch(View view) {
        ListScreens.idle();
        Rect shown = new Rect();
        assertTrue(view + " is not on the screen", view.isShown() && view.getGlobalVisibleRect(shown) && !shown.isEmpty());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ListScreens.idle();
    }

    /** A club of the user's photos taken over 4 days (a minute apart), their ids in its FILE_LIST to upload. */
    private static JsonObject fourDays(OtherUser me, int count) throws Exception {
        State state = SignIn.server().state;
        JsonObject club = newClub(me, "four days");
        for (int i = 0; i < count; i++) {
            JsonObject file = new JsonObject();
            synchronized (state) {
                State.Node photo = state.newNode(me.user.diskId, state.disks.get(me.user.diskId).rootId, false, "day" + i % 4 + "-" + i + ".jpg");
                photo.data = HostMediaStore.jpeg(160, 120, 0x3366cc + i);
                photo.sorted = 1_700_000_000_000L - i % 4 * 86_400_000L - i * 60_000L;
                file.addProperty("FILE_ID", photo.id);
            }
            club.getAsJsonArray("FILE_LIST").add(file);
        }
        return club;
    }

    /** A club that the user makes on the replacement, with an empty FILE_LIST to upload into. */
    private static JsonObject newClub(OtherUser me, String title) throws Exception {
        JsonObject club = new JsonObject();
        club.addProperty("TITLE", title);
        club.add("CLUB_ID", me.call("club", "CreateClub", club).get("CLUB_ID"));
        club.add("FILE_LIST", new JsonArray());
        return club;
    }
}
