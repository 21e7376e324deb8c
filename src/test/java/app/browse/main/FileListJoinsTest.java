package app.browse.main;

import static app.browse.main.ListScreens.confirmInput;
import static app.browse.main.ListScreens.file;
import static app.browse.main.ListScreens.folderTab;
import static app.browse.main.ListScreens.idle;
import static app.browse.main.ListScreens.list;
import static app.browse.main.ListScreens.row;
import static app.browse.main.ListScreens.tapMenu;
import static app.browse.main.ListScreens.tapOption;
import static app.browse.main.ListScreens.tapPlus;
import static app.browse.main.ListScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import app.pager.SortDialogs;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity;
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.PlaylistManager;
import com.skt.prod.cloud.activities.contentsplayer.musicplayer.MusicPlayerActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.pass.HiddenPasswordInputActivity;
import com.skt.prod.cloud.activities.share.ShareFolderInviteActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.lib.stat.StatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import server.CloudServer;
import server.State;

/** The Folder tab's list, signed in: share a folder, the hidden folder's password, a taken name, sort, open with siblings (a finished upload: FolderTabFilesTest). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.browse.main")
public class FileListJoinsTest {

    @Test
    public void aFolderIsSharedFromTheSelectionSheet() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("joins-share");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("joins-share").diskId);
        State.Node trip = state.newNode(disk.id, disk.rootId, true, "trip");
        FileListFragment root = folderTab(home, disk, 2);

        // Long press → share → "Share with others": the folder is shared and its invitation screen opens.
        row(root, "trip").performLongClick();
        idle();
        tapMenu(root, 1);
        tapOption(19);
        FileData shared = SignIn.started(ShareFolderInviteActivity.class).getParcelableExtra("extra_share_folder");
        assertEquals(trip.id, shared.folderId);
    }

    @Test
    public void theHiddenFolderAsksForItsPasswordFromItsRowAndBeforeAHide() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("joins-hidden");
        State state = SignIn.server().state;
        State.User user = state.userByLogin("joins-hidden");
        State.Disk disk = state.disks.get(user.diskId);
        State.Node diary = file(state, disk.rootId, "diary.txt", "dear diary".getBytes(StandardCharsets.UTF_8));
        FileListFragment root = folderTab(home, disk, 2);

        // The hidden folder's row asks for the password first; closing the screen opens nothing.
        root.recyclerView.findViewById(R.id.fl_hidden_folder_item_root).performClick();
        HiddenPasswordInputActivity door = Robolectric.buildActivity(HiddenPasswordInputActivity.class,
                SignIn.started(HiddenPasswordInputActivity.class)).setup().get();
        idle();
        door.findViewById(R.id.iv_activity_hidden_password_input_close).performClick();
        idle();
        assertNull(shadowOf(home).getNextStartedActivity());

        // ⋮ → hide: the password screen first (a new one, typed twice), then the file goes into the hidden folder.
        row(root, "diary.txt").findViewById(R.id.iv_more_icon).performClick();
        tapOption(7);
        assertEquals(user.diskId, diary.diskId);
        HiddenPasswordInputActivity create = Robolectric.buildActivity(HiddenPasswordInputActivity.class,
                SignIn.started(HiddenPasswordInputActivity.class)).setup().get();
        create.createButton.performClick();
        for (int i = 0; i < 2; i++) {
            for (int key : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_7}) {
                create.passwordIndicator.onKeyInput(key);
            }
            idle();
        }
        until(() -> user.hiddenDiskId != 0 && diary.diskId == user.hiddenDiskId);
    }

    @Test
    public void aTakenNameShowsTheServersMessageAndTheSortLabelFollowsTheChoice() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("joins-name");
        CloudServer server = SignIn.server();
        State state = server.state;
        State.Disk disk = state.disks.get(state.userByLogin("joins-name").diskId);
        state.newNode(disk.id, disk.rootId, true, "old");
        state.newNode(disk.id, disk.rootId, true, "new");
        FileListFragment root = folderTab(home, disk, 3);

        // "+" → new folder named as one that exists: the server's message shows.
        tapPlus(root, R.string.folder_new_name);
        confirmInput("old");
        until(() -> "old exists".equals(toast()));

        // ⋮ → rename a folder as another one of the folder: the server's message shows too.
        row(root, "old").findViewById(R.id.iv_more_icon).performClick();
        tapOption(9);
        confirmInput("new");
        until(() -> "new exists".equals(toast()));

        // The sort label → "Name (Z-A)": the label shows it.
        root.listHeader.getSortLabel().performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_container).findViewWithTag(SortDialogs.SortOption.NAME_DESC).performClick();
        until(() -> SortDialogs.SortOption.NAME_DESC.getLabel().contentEquals(root.listHeader.getSortLabel().getText()));

        // The page's stats carry its page code when they are sent (as on going to the background).
        ((StatManager) CloudApplication.getInstance().getNetworkService()).flush();
        until(() -> server.logs.stream().anyMatch(line -> line.contains("UploadClientUsageLog") && line.contains("\"PAGE_CD\":\"folder\"")));
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void aSongAndAPhotoOpenWithTheirSiblings() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("joins-open");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("joins-open").diskId);
        file(state, disk.rootId, "a.mp3", new byte[] {1, 2, 3});
        file(state, disk.rootId, "b.mp3", new byte[] {4, 5, 6});
        file(state, disk.rootId, "c.jpg", new byte[] {7, 8});
        file(state, disk.rootId, "d.jpg", new byte[] {9, 10});
        FileListFragment root = folderTab(home, disk, 5);

        // A song plays on to the next one of the list.
        row(root, "a.mp3").performClick();
        PlaylistManager.Playlist playlist = PlaylistManager.InstanceHolder.instance.getPlaylist(
                SignIn.started(MusicPlayerActivity.class).getIntExtra("extra_playlist_id", -1));
        assertEquals(2, playlist.size());
        assertFalse(playlist.isAtEnd());

        // A photo's viewer pages through the list's photos.
        idle();
        row(root, "d.jpg").performClick();
        ImageVideoViewerActivity viewer = Robolectric.buildActivity(ImageVideoViewerActivity.class,
                SignIn.started(ImageVideoViewerActivity.class)).setup().get();
        idle();
        assertEquals(2, viewer.viewPager.getAdapter().getCount());
    }

    /** The text of the toast shown last (the app's toasts carry their own view). */
    private static String toast() {
        android.widget.Toast shown = ShadowToast.getLatestToast();
        return shown == null ? null : ((android.widget.TextView) shown.getView().findViewById(R.id.tv_view_common_toast)).getText().toString();
    }
}
