package app.share.folder.list;

import static app.browse.main.ListScreens.idle;
import static app.browse.main.ListScreens.listWith;
import static app.browse.main.ListScreens.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import album.folder.picker.FolderPickerFragment;
import app.base.activity.SelectableItem;
import app.browse.main.FileListFragment;
import app.browse.main.FileListLook;
import app.browse.main.ListScreens;
import app.ui.dialog.OptionBottomSheet;
import app.share.folder.holder.ShareFolderHolder;
import app.ui.secondstep.AppLockSettingTest;
import app.common.CollectionUtil;
import app.content.model.ShareLink;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.skt.prod.cloud.OtherUser;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.share.FolderTicketActivityTest;
import com.skt.prod.cloud.activities.share.LinkShareSettingActivity;
import com.skt.prod.cloud.activities.share.ShareContentActivity;
import com.skt.prod.cloud.activities.picker.FilePickerActivity;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.model.GalleryMediaData;
import com.skt.prod.cloud.model.MediaData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** Share links: one made from the gallery, then listed on the share screen's links tab and deleted there. */
// Signed-in tests get a sandbox of their own: the app keeps singletons (CloudLaunchManager) made
// with the first application of a sandbox, which later sign-ins in that sandbox would share.
@Config(instrumentedPackages = "app.share.folder.list")
@RunWith(RobolectricTestRunner.class)
public class ShareTabsFragmentTest {

    @Test
    public void linkMadeFromTheGalleryIsListedAndDeleted() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("linker");
        State state = SignIn.server().state;
        State.User user = state.userByLogin("linker");
        State.Node photo = state.newNode(user.diskId, state.disks.get(user.diskId).rootId, false, "beach.jpg");
        photo.data = new byte[] {1, 2, 3};

        // the gallery's item for that photo: its local row id is not the server's file id
        GalleryMediaData media = new GalleryMediaData();
        media.commonData.uniqueId = 5;
        media.serverData.serverFileId = photo.id;
        media.serverData.serverFileName = photo.name;
        List<MediaData> selected = new ArrayList<>();
        selected.add(media);
        CollectionUtil.shareMedia(home, selected, result -> { });

        LinkShareSettingActivity settings = Robolectric.buildActivity(LinkShareSettingActivity.class,
                SignIn.started(LinkShareSettingActivity.class)).setup().get();
        assertEquals(1, settings.fileDataList.size());
        assertEquals(photo.id, settings.fileDataList.get(0).fileId);
        settings.nextButton.findViewById(R.id.tv_view_actionbar_text_button).performClick();
        SignIn.await(() -> settings.shareDialog);

        ShareContentActivity.startMainTab(home);
        ShareContentActivity screen = Robolectric.buildActivity(ShareContentActivity.class,
                SignIn.started(ShareContentActivity.class)).setup().get();
        ShareTabsFragment tabs = (ShareTabsFragment) screen.getCurrentPageFragment();
        // The bar reads the screen's title.
        assertEquals(List.of(screen.getString(R.string.share_list_title)), FileListLook.barTitle(screen.getTActionBar()));
        ShareTabsFragment.ShareLinkListFragment links = SignIn.await(() -> {
            Fragment page = tabs.getCurrentChildFragment();
            return page instanceof ShareTabsFragment.ShareLinkListFragment
                    && ((ShareTabsFragment.ShareLinkListFragment) page).getRowCount() == 1
                    ? (ShareTabsFragment.ShareLinkListFragment) page : null;
        });
        ShareLink link = links.getRow(0).data;
        assertEquals("beach", link.title);
        assertTrue(link.url, link.url.startsWith("cloudapp://share_link/"));

        links.recyclerView.measure(0, 0);
        links.recyclerView.layout(0, 0, 1080, 1920);
        android.view.View row = links.recyclerView.getChildAt(0);
        assertEquals(link.url, ((TextView) row.findViewById(R.id.tv_link_address)).getText().toString());
        row.findViewById(R.id.btn_cancel_link).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llBtnPositive).performClick();

        SignIn.await(() -> links.getRowCount() == 0 ? true : null);
        // The empty tab says so.
        TextView none = SignIn.await(() -> links.getView().findViewById(R.id.tv_view_file_empty_title));
        until(() -> none.isShown() && none.getWidth() > 0 && none.getHeight() > 0);
        assertEquals(links.getString(R.string.share_link_not_exist_desc), none.getText().toString());

        // The Sharing tab, tapped: this user shares no folder, and the tab says so.
        AppLockSettingTest.tap(tabs.tabLayout.getChildAt(1));
        SharedFolderContentFragment sharing = SignIn.await(() -> {
            Fragment page = tabs.getCurrentChildFragment();
            View message = page instanceof SharedFolderContentFragment && page.getView() != null
                    ? page.getView().findViewById(R.id.tv_view_file_empty_title) : null;
            return message != null && message.isShown() && ((SharedFolderContentFragment) page).overlayFrame.getAlpha() == 1f
                    ? (SharedFolderContentFragment) page : null;
        });
        TextView message = sharing.getView().findViewById(R.id.tv_view_file_empty_title);
        assertEquals(sharing.getString(R.string.share_folder_sharing_not_exist_desc), message.getText().toString());
        assertTrue(message.getWidth() > 0 && message.getHeight() > 0);
    }

    @Test
    @Config(qualifiers = "h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // frames are drawn
    public void aPullOnTheSharingTabAndOnASharedFolderEndsItsSpinner() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("lists-spin");
        State state = SignIn.server().state;
        OtherUser me = new OtherUser(state.userByLogin("lists-spin"));
        OtherUser friend = new OtherUser("lists-spin-friend");
        State.Node mine;
        State.Node trip;
        synchronized (state) {
            mine = state.newNode(me.user.diskId, state.disks.get(me.user.diskId).rootId, true, "Mine");
            trip = state.newNode(friend.user.diskId, state.disks.get(friend.user.diskId).rootId, true, "Trip");
            state.newNode(friend.user.diskId, trip.id, false, "plan.txt").data = new byte[] {1};
        }
        share(me, mine.id, "lists-spin-friend");
        share(friend, trip.id, "lists-spin");
        acceptFirstTicket(me);

        // The Sharing tab lists the folder this user shares: a pull reloads it, and its spinner goes.
        ShareContentActivity.startSendTab(home);
        ShareContentActivity sending = Robolectric.buildActivity(ShareContentActivity.class,
                SignIn.started(ShareContentActivity.class)).setup().get();
        FileListFragment sharing = SignIn.await(() -> listWith(sending, SharedFolderContentFragment.class, -1, "Mine"));
        pullAndSettle(sending, sharing);

        // The Shared tab, and a received folder opened from its row there: the same.
        ShareContentActivity.startSharedTab(home);
        ShareContentActivity shared = Robolectric.buildActivity(ShareContentActivity.class,
                SignIn.started(ShareContentActivity.class)).setup().get();
        FolderTicketActivityTest.sharedTabRow(shared, 0, ShareFolderHolder.class);
        pullAndSettle(shared, (FileListFragment) ((ShareTabsFragment) shared.getCurrentPageFragment()).getCurrentChildFragment());
        View row = FolderTicketActivityTest.sharedTabRow(shared, 0, ShareFolderHolder.class);
        idle();
        row.performClick();
        FileListFragment folder = SignIn.await(() -> listWith(shared, SharedFolderFileFragment.class, trip.id, "plan.txt"));
        pullAndSettle(shared, folder);
    }

    @Test
    @Config(instrumentedPackages = "app.cloud.filelist.callback")   // a sandbox of its own (see above)
    public void aWritersFileSheetRenamesMovesAndDeletesInTheReceivedFolder() throws Exception {
        SharedFolderFileFragment folder = received("sf-writer", 1);
        State state = SignIn.server().state;
        State.Node plan = node(state, folder.folderId, "plan.txt");
        State.Node map = node(state, folder.folderId, "map.txt");
        assertEquals(List.of(18, 5, 4, 3, 9), sheet(folder, "plan.txt"));
        ListScreens.tapOption(9);
        ListScreens.confirmInput("notes.txt");
        until(() -> "notes.txt".equals(plan.name));

        sheet(folder, "map.txt");
        ListScreens.tapOption(4);
        State.Node inbox = pickInbox(folder, "sf-writer");
        until(() -> map.parentId == inbox.id && state.live(map));
        // as a person waits for the move to end on the screen: its row goes
        until(() -> !ListScreens.hasRow(folder, "map.txt"));

        SignIn.await(() -> listWith(folder.getActivity(), SharedFolderFileFragment.class, folder.folderId, "notes.txt"));
        sheet(folder, "notes.txt");
        ListScreens.tapOption(5);
        until(() -> !state.live(plan));
    }

    @Test
    @Config(instrumentedPackages = "app.sharefolder")   // a sandbox of its own (see above)
    public void aReadersFileSheetSendsAndCopiesTheFileOut() throws Exception {
        SharedFolderFileFragment folder = received("sf-reader", 2);
        State state = SignIn.server().state;
        State.Node plan = node(state, folder.folderId, "plan.txt");
        assertEquals(List.of(18, 3), sheet(folder, "plan.txt"));
        ListScreens.tapOption(3);
        State.Node inbox = pickInbox(folder, "sf-reader");
        until(() -> state.child(inbox.id, "plan.txt", false) != null && state.live(plan));

        // Send file, the storage permission granted before: the file's bytes go to the app touched (Mail).
        shadowOf(folder.getActivity().getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "Compose";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "com.example.mail";
        mail.nonLocalizedLabel = "Mail";
        shadowOf(folder.getActivity().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        sheet(folder, "plan.txt");
        ListScreens.tapOption(18);
        RecyclerView apps = SignIn.await(() -> {
            idle();
            RecyclerView grid = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
            return grid != null && grid.getChildCount() == 1 ? grid : null;
        });
        AppLockSettingTest.tap(apps.getChildAt(0));
        Intent sent = SignIn.await(() -> {
            idle();
            return shadowOf(folder.getActivity()).getNextStartedActivity();
        });
        assertEquals("com.example.mail", sent.getPackage());
        try (InputStream in = folder.getActivity().getContentResolver().openInputStream(sent.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(plan.data, in.readAllBytes());
        }
    }

    @Test
    @Config(instrumentedPackages = "app.share.folder.adapter")   // a sandbox of its own (see above)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the bar's title is drawn
    public void aSubFolderAndBackLeaveTheReceivedFoldersBarAsFirstShown() throws Exception {
        SharedFolderFileFragment folder = received("bars-received", 1);
        ShareContentActivity screen = (ShareContentActivity) folder.getActivity();
        State state = SignIn.server().state;
        State.Node day;
        synchronized (state) {
            day = state.newNode(state.nodes.get(folder.folderId).diskId, folder.folderId, true, "Day1");
        }
        pullAndSettle(screen, folder);
        until(() -> ListScreens.hasRow(folder, "Day1"));
        TActionBar bar = screen.getTActionBar();
        assertEquals(1, bar.rightButtonContainer.getChildCount());
        List<String> title = FileListLook.barTitle(bar);
        assertTrue(title.contains("Trip"));

        // Into Day1 and back: one ⋮ each time, and the title as first drawn.
        AppLockSettingTest.tap(ListScreens.row(folder, "Day1"));
        SignIn.await(() -> ListScreens.list(screen, SharedFolderFileFragment.class, day.id, 0));
        assertEquals(1, bar.rightButtonContainer.getChildCount());
        screen.onBackPressed();
        idle();
        assertEquals(1, bar.rightButtonContainer.getChildCount());
        assertEquals(title, FileListLook.barTitle(bar));
    }

    @Test
    @Config(instrumentedPackages = "app.fileoption")   // a sandbox of its own (see above)
    public void aWritersFolderSheetCopiesRenamesMovesAndDeletesAndSaysSoWhenRefused() throws Exception {
        SharedFolderFileFragment folder = received("sf-folder-writer", 1, "Days", "Nights", "Years");
        State state = SignIn.server().state;
        State.Node days = state.child(folder.folderId, "Days", true);
        State.Node nights = state.child(folder.folderId, "Nights", true);
        assertEquals(List.of(5, 4, 3, 9), sheet(folder, "Days"));
        ListScreens.tapOption(3);
        State.Node inbox = pickInbox(folder, "sf-folder-writer");
        until(() -> state.child(inbox.id, "Days", true) != null && state.child(state.child(inbox.id, "Days", true).id, "in.txt", false) != null);
        sheet(folder, "Days");
        ListScreens.tapOption(9);
        ListScreens.confirmInput("Weeks");
        until(() -> "Weeks".equals(days.name));
        SignIn.await(() -> listWith(folder.getActivity(), SharedFolderFileFragment.class, folder.folderId, "Weeks"));
        sheet(folder, "Weeks");
        ListScreens.tapOption(4);
        pickInbox(folder, "sf-folder-writer");
        until(() -> days.parentId == inbox.id && state.live(days));
        sheet(folder, "Nights");
        ListScreens.tapOption(5);
        until(() -> !state.live(nights));

        // Made a reader meanwhile: the server refuses the Delete and the Rename of Years and the Move
        // of map.txt, and the screen says each was refused.
        new OtherUser(state.userByLogin("sf-folder-writer-friend")).call("share", "UpdateShareFolderPermission", JsonParser.parseString(
                "{FOLDER_ID: " + folder.folderId + ", USER_LIST: [{SHARING_FOLDER_ID: " + folder.shareFolderId + ", PERMISSION: 2}]}").getAsJsonObject());
        String refused = folder.getString(R.string.common_permission_denied_desc);
        sheet(folder, "Years");
        ListScreens.tapOption(5);
        until(() -> ShadowToast.showedCustomToast(refused, R.id.tv_view_common_toast));
        assertTrue(state.live(state.child(folder.folderId, "Years", true)) && ListScreens.row(folder, "Years") != null);
        ShadowToast.reset();
        sheet(folder, "Years");
        ListScreens.tapOption(9);
        ListScreens.confirmInput("Decades");
        until(() -> ShadowToast.showedCustomToast(refused, R.id.tv_view_common_toast));
        ShadowToast.reset();
        sheet(folder, "map.txt");
        ListScreens.tapOption(4);
        pickInbox(folder, "sf-folder-writer");
        until(() -> ShadowToast.showedCustomToast(refused, R.id.tv_view_common_toast));
        assertTrue(state.child(folder.folderId, "map.txt", false) != null && state.child(folder.folderId, "Years", true) != null);
    }

    @Test
    @Config(instrumentedPackages = "app.share.folder.holder")   // a sandbox of its own (see above)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the bar's title is drawn
    public void theBarOfAWritersReceivedFolderOffersWhatRunsAndEachRunsOnTheServer() throws Exception {
        SharedFolderFileFragment folder = received("bar-writer", 1, "Days", "Nights");
        ShareContentActivity screen = (ShareContentActivity) folder.getActivity();
        State state = SignIn.server().state;
        State.Node days = state.child(folder.folderId, "Days", true);
        // The share's own folder: its sharing settings, which open the share's settings.
        assertEquals(List.of(10), barSheet(folder));
        ListScreens.tapOption(10);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(folder.folderId, ((com.skt.prod.cloud.model.FileData) settings.getParcelableExtra("extra_share_folder_data")).folderId);
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);   // closed

        // Days: renamed, the bar names it; moved out, its page closes.
        SharedFolderFileFragment page = open(folder, "Days", days.id);
        assertEquals(List.of(5, 4, 3, 9), barSheet(page));
        ListScreens.tapOption(9);
        ListScreens.confirmInput("Weeks");
        until(() -> "Weeks".equals(days.name) && FileListLook.barTitle(screen.getTActionBar()).contains("Weeks"));
        barSheet(page);
        ListScreens.tapOption(4);
        State.Node inbox = pickInbox(page, "bar-writer");
        until(() -> {
            FileListLook.frame(screen);   // the pager's slide back ends
            return days.parentId == inbox.id && screen.getLastItem().folderId == folder.folderId;
        });

        // Nights: copied out; deleted.
        State.Node nights = state.child(folder.folderId, "Nights", true);
        page = open(folder, "Nights", nights.id);
        barSheet(page);
        ListScreens.tapOption(3);
        pickInbox(page, "bar-writer");
        until(() -> state.child(inbox.id, "Nights", true) != null);
        barSheet(page);
        ListScreens.tapOption(5);
        until(() -> {
            FileListLook.frame(screen);
            return !state.live(nights) && screen.getLastItem().folderId == folder.folderId;
        });
    }

    @Test
    @Config(instrumentedPackages = "app.share.folder")   // a sandbox of its own (see above)
    public void theBarOfAReadersReceivedFolderOffersItsSettingsAndInASubFolderCopy() throws Exception {
        SharedFolderFileFragment folder = received("bar-reader", 2, "Days");
        State state = SignIn.server().state;
        assertEquals(List.of(10), barSheet(folder));
        ShadowDialog.getLatestDialog().dismiss();
        SharedFolderFileFragment page = open(folder, "Days", state.child(folder.folderId, "Days", true).id);
        assertEquals(List.of(3), barSheet(page));
        ListScreens.tapOption(3);
        State.Node inbox = pickInbox(page, "bar-reader");
        until(() -> state.child(inbox.id, "Days", true) != null);
    }

    @Test
    @Config(instrumentedPackages = "app.share.api")   // a sandbox of its own (see above)
    public void aReadersFolderSheetCopiesTheFolderOut() throws Exception {
        SharedFolderFileFragment folder = received("sf-folder-reader", 2, "Days");
        State state = SignIn.server().state;
        assertEquals(List.of(3), sheet(folder, "Days"));
        ListScreens.tapOption(3);
        State.Node inbox = pickInbox(folder, "sf-folder-reader");
        until(() -> state.child(inbox.id, "Days", true) != null && state.child(state.child(inbox.id, "Days", true).id, "in.txt", false) != null);
        assertTrue(state.live(state.child(folder.folderId, "Days", true)));
    }

    /**
     * The login, signed in with a folder Inbox, has a friend's folder Trip with plan.txt, map.txt and
     * those folders (each with in.txt) shared with that permission (1 writes, 2 reads), opened from
     * the Shared tab.
     */
    private static SharedFolderFileFragment received(String login, int permission, String... folders) throws Exception {
        HomeGMActivity home = SignIn.asNewUser(login);
        State state = SignIn.server().state;
        OtherUser me = new OtherUser(state.userByLogin(login));
        OtherUser friend = new OtherUser(login + "-friend");
        State.Node trip;
        synchronized (state) {
            state.newNode(me.user.diskId, state.disks.get(me.user.diskId).rootId, true, "Inbox");
            trip = state.newNode(friend.user.diskId, state.disks.get(friend.user.diskId).rootId, true, "Trip");
            state.newNode(friend.user.diskId, trip.id, false, "plan.txt").data = new byte[] {1};
            state.newNode(friend.user.diskId, trip.id, false, "map.txt").data = new byte[] {2};
            for (String name : folders) {
                state.newNode(friend.user.diskId, state.newNode(friend.user.diskId, trip.id, true, name).id, false, "in.txt").data = new byte[] {3};
            }
        }
        share(friend, trip.id, login, permission);
        acceptFirstTicket(me);
        ShareContentActivity.startSharedTab(home);
        ShareContentActivity shared = Robolectric.buildActivity(ShareContentActivity.class,
                SignIn.started(ShareContentActivity.class)).setup().get();
        View row = FolderTicketActivityTest.sharedTabRow(shared, 0, ShareFolderHolder.class);
        idle();
        row.performClick();
        return SignIn.await(() -> listWith(shared, SharedFolderFileFragment.class, trip.id, folders.length > 0 ? folders[0] : "plan.txt"));
    }

    /** The user accepts the first share ticket they received, as its link would. */
    private static void acceptFirstTicket(OtherUser me) throws Exception {
        JsonObject key = new JsonObject();
        key.add("SHARE_TICKET_KEY", me.call("share", "GetRecvShareTicketList", new JsonObject())
                .getAsJsonArray("TICKET_LIST").get(0).getAsJsonObject().get("SHARE_TICKET_KEY"));
        me.call("share", "AcceptShareTicketByKey", key);
    }

    /** The replacement's item of that name in that folder. */
    private static State.Node node(State state, long parentId, String name) {
        synchronized (state) {
            return state.child(parentId, name, false);
        }
    }

    /** A touch on the ⋮ of the file's row, once the row lies on the screen: the options its sheet lists. */
    private static List<Integer> sheet(SharedFolderFileFragment folder, String name) throws Exception {
        return touchDots(folder, () -> ListScreens.row(folder, name).findViewById(R.id.iv_more_icon));
    }

    /** A touch on the bar's ⋮ of the folder's page: the options of the sheet it opens. */
    private static List<Integer> barSheet(SharedFolderFileFragment folder) throws Exception {
        TActionBar bar = ((ShareContentActivity) folder.getActivity()).getTActionBar();
        return touchDots(folder, () -> bar.rightButtonContainer.getChildAt(0));
    }

    /** The sub-folder's page, opened by a touch on its row. */
    private static SharedFolderFileFragment open(SharedFolderFileFragment folder, String name, long id) throws Exception {
        FileListLook.frame(folder.getActivity());
        AppLockSettingTest.tap(ListScreens.row(folder, name));
        return SignIn.await(() -> {
            FileListLook.frame(folder.getActivity());   // the pager's slide to the page ends
            return listWith(folder.getActivity(), SharedFolderFileFragment.class, id, "in.txt");
        });
    }

    /** A touch on those dots once they lie whole on the screen: the options of the sheet shown then. */
    private static List<Integer> touchDots(SharedFolderFileFragment folder, java.util.function.Supplier<View> view) throws Exception {
        Rect more = new Rect();
        until(() -> {
            FileListLook.frame(folder.getActivity());
            View dots = view.get();
            return dots.isShown() && dots.getGlobalVisibleRect(more) && more.height() == dots.getHeight() && more.width() == dots.getWidth();
        });
        // a touch right after the last step can open nothing (seen under load): a person touches again
        java.util.function.BooleanSupplier sheetShows = () -> ShadowDialog.getLatestDialog() instanceof OptionBottomSheet && ShadowDialog.getLatestDialog().isShowing();
        SignIn.await(() -> {
            if (!sheetShows.getAsBoolean()) {
                FileListLook.touch(folder.getActivity(), more.exactCenterX(), more.exactCenterY());
            }
            return sheetShows.getAsBoolean() ? true : null;
        });
        ViewGroup items = ((OptionBottomSheet) ShadowDialog.getLatestDialog()).contentLayout;
        List<Integer> options = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i).getTag() instanceof Integer) {
                options.add((Integer) items.getChildAt(i).getTag());
            }
        }
        return options;
    }

    /** The folder picker the list started: Inbox of this user's root opened and confirmed, the result handed back. */
    private static State.Node pickInbox(SharedFolderFileFragment folder, String login) throws Exception {
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin(login).diskId);
        State.Node inbox = state.child(disk.rootId, "Inbox", true);
        Intent pick = SignIn.started(FilePickerActivity.class);
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
        FolderPickerFragment top = SignIn.await(() -> listWith(picker, FolderPickerFragment.class, disk.rootId, "Inbox"));
        AppLockSettingTest.tap(ListScreens.row(top, "Inbox"));
        // Inbox's page, whatever it lists yet (an earlier copy's folder once the picker has heard of it)
        FolderPickerFragment page = SignIn.await(() -> IntStream.range(0, 5).mapToObj(rows -> ListScreens.list(picker, FolderPickerFragment.class, inbox.id, rows))
                .filter(Objects::nonNull).findFirst().orElse(null));
        until(() -> page.confirmButton != null && page.confirmButton.isEnabled());
        AppLockSettingTest.tap(page.confirmButton.findViewById(R.id.tv_view_actionbar_text_button));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(folder.getActivity()).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
        return inbox;
    }

    /** The owner shares that folder of theirs with the login, who may write. */
    private static void share(OtherUser owner, long folderId, String login) throws Exception {
        share(owner, folderId, login, 1);
    }

    /** The owner shares that folder of theirs with the login, with that permission (1 writes, 2 reads). */
    private static void share(OtherUser owner, long folderId, String login, int permission) throws Exception {
        JsonObject invitee = new JsonObject();
        invitee.addProperty("MDN", login);
        invitee.addProperty("EMAIL", "");
        invitee.addProperty("NICKNAME", login);
        invitee.addProperty("PERMISSION", permission);
        JsonArray users = new JsonArray();
        users.add(invitee);
        JsonObject ticket = new JsonObject();
        ticket.addProperty("FOLDER_ID", folderId);
        ticket.add("USER_LIST", users);
        owner.call("share", "CreateShareTicket", ticket);
    }

    /** A finger's pull down the list: its spinner turns, then goes once the rows are reloaded. */
    private static void pullAndSettle(ShareContentActivity screen, FileListFragment list) throws Exception {
        FileListLook.frame(screen);
        FileListLook.pull(screen, list);
        assertTrue(list.isRefreshing());
        until(() -> {
            FileListLook.frame(screen);
            return !list.isRefreshing();
        });
    }
}
