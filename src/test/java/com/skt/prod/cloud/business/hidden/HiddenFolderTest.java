package com.skt.prod.cloud.business.hidden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import album.folder.picker.HiddenFolderPickerFragment;
import app.browse.main.FileListFragment;
import app.browse.main.FileListLook;
import app.browse.main.FolderTabFilesTest;
import app.browse.main.ListScreens;
import app.cloud.api.file.GetFileByIdApi;
import app.cloud.hidden.task.HiddenFolderFragment;
import app.content.model.SortField;
import app.content.model.SortOrder;
import app.files.results.FileApiImpl;
import app.ui.secondstep.AppLockSettingTest;
import app.util.MediaTransferUtil;
import app.util.Utilities;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.FolderContentActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.pass.HiddenPasswordInputActivity;
import com.skt.prod.cloud.activities.picker.FilePickerActivity;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.model.FileData;

import java.time.Duration;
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

import server.CloudServer;
import server.State;

/** The hidden folder: made behind a password from the home screen, a file hidden into it, taken out again and hidden from the cloud list, its secret token renewed; copy, move and encrypt in it, its folder picker. */
@RunWith(RobolectricTestRunner.class)
public class HiddenFolderTest {

    private static HiddenFolderFragment hiddenList(FragmentManager fragments) {
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof HiddenFolderFragment) {
                return (HiddenFolderFragment) fragment;
            }
            HiddenFolderFragment inner = fragment.isAdded() ? hiddenList(fragment.getChildFragmentManager()) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Four digits on the keypad; the screen takes them 100 ms after the last. */
    private static void type(HiddenPasswordInputActivity door, int... keys) {
        for (int key : keys) {
            door.passwordIndicator.onKeyInput(key);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The home screen's hidden-folder target: a new password, typed twice, makes the folder and opens it. */
    private static FolderContentActivity openNew(HomeGMActivity home) throws Exception {
        home.onNewIntent(HomeGMActivity.createTargetIntent(home, HomeGMActivity.TargetActivity.HIDDEN, null));
        HiddenPasswordInputActivity door = Robolectric.buildActivity(HiddenPasswordInputActivity.class,
                SignIn.started(HiddenPasswordInputActivity.class)).setup().get();
        door.createButton.performClick();
        type(door, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_8);
        type(door, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_8);
        return Robolectric.buildActivity(FolderContentActivity.class, SignIn.started(FolderContentActivity.class)).setup().get();
    }

    /** What the bar's right side shows: each button's text, or "⋮" for an icon alone. */
    private static List<String> buttons(TActionBar bar) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < bar.rightButtonContainer.getChildCount(); i++) {
            TextView text = bar.rightButtonContainer.getChildAt(i).findViewById(R.id.tv_view_actionbar_image_text_button);
            shown.add(text == null ? "⋮" : text.getText().toString());
        }
        return shown;
    }

    /** A new hidden folder that lists "vault", "a.txt" and "b.txt", put on its disk (refreshed as ListScreens.folderTab does). */
    private static HiddenFolderFragment vaultAndTwoFiles(FolderContentActivity folder, State state, State.Disk disk) throws Exception {
        HiddenFolderFragment root = SignIn.await(() -> hiddenList(folder.getSupportFragmentManager()));
        synchronized (state) {
            state.newNode(disk.id, disk.rootId, true, "vault");
        }
        ListScreens.file(state, disk.rootId, "a.txt", new byte[] {1});
        ListScreens.file(state, disk.rootId, "b.txt", new byte[] {2});
        root.onRefresh();
        ListScreens.until(() -> ListScreens.hasRow(root, "vault") && ListScreens.hasRow(root, "b.txt"));
        return root;
    }

    /** The picker the hidden folder started: its root lists the hidden folder's folders and files; "vault" opened and confirmed hands the result back. */
    private static void pickVault(FolderContentActivity folder, long vaultId) throws Exception {
        Intent pick = SignIn.started(FilePickerActivity.class);
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
        HiddenFolderPickerFragment top = SignIn.await(() -> ListScreens.listWith(picker, HiddenFolderPickerFragment.class, -1, "b.txt"));
        AppLockSettingTest.tap(ListScreens.row(top, "vault"));
        HiddenFolderPickerFragment page = SignIn.await(() -> IntStream.range(0, 5)
                .mapToObj(rows -> ListScreens.list(picker, HiddenFolderPickerFragment.class, vaultId, rows)).filter(Objects::nonNull).findFirst().orElse(null));
        ListScreens.until(() -> page.actionButton != null && page.actionButton.isEnabled());
        AppLockSettingTest.tap(page.actionButton);
        shadowOf(folder).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ListScreens.idle();
    }

    @Test
    @Config(instrumentedPackages = "app.cloud.hidden.task")   // a sandbox of its own: the app keeps singletons made with a sandbox's first sign-in
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the bar's title is drawn
    public void aSubFolderAndBackLeaveTheBarAsFirstShown() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("bars-hidden");
        FolderContentActivity folder = openNew(home);
        HiddenFolderFragment list = SignIn.await(() -> hiddenList(folder.getSupportFragmentManager()));
        ListScreens.tapPlus(list, R.string.folder_new_name);
        ListScreens.confirmInput("vault");
        ListScreens.until(() -> ListScreens.hasRow(list, "vault"));
        TActionBar bar = folder.getTActionBar();
        assertEquals(List.of(folder.getString(R.string.common_lock)), buttons(bar));
        assertEquals(List.of(folder.getString(R.string.common_hidden_folder)), FileListLook.barTitle(bar));

        // Into vault: its ⋮ alone; back: the root's Lock alone, and its title whole.
        AppLockSettingTest.tap(ListScreens.row(list, "vault"));
        SignIn.await(() -> ListScreens.list(folder, HiddenFolderFragment.class, SignIn.server().state.child(list.folderId, "vault", true).id, 0));
        assertEquals(List.of("⋮"), buttons(bar));
        folder.onBackPressed();
        ListScreens.idle();
        assertEquals(List.of(folder.getString(R.string.common_lock)), buttons(bar));
        assertEquals(List.of(folder.getString(R.string.common_hidden_folder)), FileListLook.barTitle(bar));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // frames are drawn
    public void aPullListsANewSubFolderWhichASlowAnswerDoesNotCallEmpty() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("lists-hidden");
        State state = SignIn.server().state;
        FolderContentActivity folder = openNew(home);
        HiddenFolderFragment root = SignIn.await(() -> hiddenList(folder.getSupportFragmentManager()));
        State.Node sub;
        synchronized (state) {
            State.Disk hiddenDisk = state.disks.get(state.userByLogin("lists-hidden").hiddenDiskId);
            sub = state.newNode(hiddenDisk.id, hiddenDisk.rootId, true, "sub");
            for (int i = 0; i < 3; i++) {
                state.newNode(hiddenDisk.id, sub.id, false, "s" + i + ".txt");
            }
        }

        // A pull lists the folder made on the server since, and its spinner stops.
        FileListLook.pull(folder, root);
        ListScreens.until(() -> {
            FileListLook.frame(folder);
            return ListScreens.hasRow(root, "sub") && !root.isRefreshing();
        });

        // Opened while the replacement's answer waits: its empty stored list is not shown.
        synchronized (state) {
            AppLockSettingTest.tap(ListScreens.row(root, "sub"));
            HiddenFolderFragment page = SignIn.await(() -> ListScreens.list(folder, HiddenFolderFragment.class, sub.id, 0));
            ListScreens.until(() -> page.refreshTask.getStatus() == AsyncTask.Status.FINISHED && page.fileLoadTask != null);
            ListScreens.idle();
            View message = page.getView().findViewById(R.id.tv_view_file_empty_title);
            assertTrue(message == null || !message.isShown());
        }
        SignIn.await(() -> ListScreens.list(folder, HiddenFolderFragment.class, sub.id, 3));
    }

    @Test
    public void theHiddenFolderHidesAndUnhidesAFileAndKeepsItsToken() throws Exception {
        CloudServer server = SignIn.server();
        HomeGMActivity home = SignIn.asNewUser("keeper");
        State.User user = server.state.userByLogin("keeper");
        State.Node diary;
        synchronized (server.state) {
            diary = server.state.newNode(user.diskId, server.state.disks.get(user.diskId).rootId, false, "diary.txt");
            diary.data = "dear diary".getBytes("UTF-8");
        }

        FolderContentActivity folder = openNew(home);
        HiddenFolderFragment list = SignIn.await(() -> hiddenList(folder.getSupportFragmentManager()));
        CloudHiddenFolderManager hidden = (CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance();
        long hiddenDisk = hidden.memberId;
        assertEquals(user.hiddenDiskId, hiddenDisk);
        // The bar's "Lock" reads as its title does, light on the dark bar.
        ListScreens.idle();
        TextView lock = folder.getTActionBar().findViewById(R.id.tv_view_actionbar_image_text_button);
        assertEquals(folder.getString(R.string.common_lock), lock.getText().toString());
        assertEquals(folder.getTActionBar().getTitleView().textColor, lock.getCurrentTextColor());
        assertEquals(Color.WHITE, lock.getCurrentTextColor());

        // "+" → Import (hide): the file picked from the cloud goes into the hidden folder.
        GetFileByIdApi lookup = new GetFileByIdApi(user.diskId, diary.id);
        lookup.run();
        ListScreens.tapPlus(list, R.string.common_import);
        Intent picker = SignIn.started(FilePickerActivity.class);
        ArrayList<FileData> picked = new ArrayList<>(List.of(lookup.file));
        shadowOf(folder).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("extra_selected_files_key", MediaTransferUtil.putTemporary(picked)));
        SignIn.await(() -> diary.diskId == hiddenDisk ? diary : null);

        // Unhide (option 8): back into the cloud's root folder.
        List<FileData> inside = ((FileApiImpl) hidden.remoteRepository)
                .sortFiles(hidden.token, hidden.memberId, hidden.memberSeq, 100, 0, SortField.NAME, SortOrder.ASC).files;
        list.onFileAction(8, inside.get(0));
        Intent target = SignIn.started(FilePickerActivity.class);
        FileData root = FileData.createWithType(1, server.state.disks.get(user.diskId).rootId, "");
        shadowOf(folder).receiveResult(target, Activity.RESULT_OK, new Intent().putExtra("extra_selected_folder_key", root));
        SignIn.await(() -> diary.diskId == user.diskId ? diary : null);

        // Hide from the Folder tab's list (⋮, option 7): into the hidden folder again.
        home.findViewById(R.id.folder).performClick();
        FileListFragment cloud = SignIn.await(() -> ListScreens.listWith(home, FileListFragment.class, server.state.disks.get(user.diskId).rootId, "diary.txt"));
        ListScreens.row(cloud, "diary.txt").findViewById(R.id.iv_more_icon).performClick();
        ListScreens.tapOption(7);
        SignIn.await(() -> diary.diskId == hiddenDisk ? diary : null);

        // The token check that the alarm broadcasts (with the app's own permission) renews the secret token.
        String token = hidden.token;
        home.getApplication().sendBroadcast(new Intent("com.skt.prod.cloud.alarm.check_token"));
        Intent check = SignIn.await(() -> shadowOf(home.getApplication()).getNextStartedService());
        assertEquals(CloudHiddenFolderManager.SecretTokenRevalidateService.class.getName(), check.getComponent().getClassName());
        Robolectric.buildService(CloudHiddenFolderManager.SecretTokenRevalidateService.class, check).create().get().onHandleIntent(check);
        SignIn.await(() -> token.equals(hidden.token) ? null : hidden.token);
        assertEquals(server.state.disks.get(hidden.memberId).secretToken, hidden.token);
        assertNotEquals(token, hidden.token);

        // "+" → New folder → a name: the folder is made in the hidden folder and listed there.
        ListScreens.tapPlus(list, R.string.folder_new_name);
        ListScreens.confirmInput("vault");
        long hiddenRoot = server.state.disks.get(hiddenDisk).rootId;
        ListScreens.until(() -> server.state.child(hiddenRoot, "vault", true) != null && ListScreens.hasRow(list, "vault"));
    }

    @Test
    public void copyMoveAndEncryptInTheHiddenFolderReachTheServer() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("hidden-ops");
        State state = SignIn.server().state;
        FolderContentActivity folder = openNew(home);
        State.Disk disk = state.disks.get(state.userByLogin("hidden-ops").hiddenDiskId);
        HiddenFolderFragment root = vaultAndTwoFiles(folder, state, disk);
        State.Node vault = state.child(disk.rootId, "vault", true);
        State.Node a = state.child(disk.rootId, "a.txt", false);
        State.Node b = state.child(disk.rootId, "b.txt", false);
        FileData target = FileData.createWithType(1, vault.id, "vault");

        // ⋮ → Copy "a.txt" into "vault"; copied again, the name clash asks its question.
        ListScreens.row(root, "a.txt").findViewById(R.id.iv_more_icon).performClick();
        ListScreens.tapOption(3);
        shadowOf(folder).receiveResult(SignIn.started(FilePickerActivity.class), Activity.RESULT_OK, new Intent().putExtra("extra_selected_folder_key", target));
        ListScreens.until(() -> state.child(vault.id, "a.txt", false) != null && !ShadowDialog.getLatestDialog().isShowing());
        ListScreens.row(root, "a.txt").findViewById(R.id.iv_more_icon).performClick();
        ListScreens.tapOption(3);
        shadowOf(folder).receiveResult(SignIn.started(FilePickerActivity.class), Activity.RESULT_OK, new Intent().putExtra("extra_selected_folder_key", target));
        FolderTabFilesTest.clashAsks(R.string.restore_duplicate_file_name_question, R.string.restore_overwrite_file_desc, R.id.llBtnPositive);
        ListScreens.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(disk.rootId, a.parentId);

        // ⋮ → Move "b.txt" into "vault".
        ListScreens.row(root, "b.txt").findViewById(R.id.iv_more_icon).performClick();
        ListScreens.tapOption(4);
        shadowOf(folder).receiveResult(SignIn.started(FilePickerActivity.class), Activity.RESULT_OK, new Intent().putExtra("extra_selected_folder_key", target));
        ListScreens.until(() -> b.parentId == vault.id && !ListScreens.hasRow(root, "b.txt"));

        // ⋮ → Encrypt "a.txt": the password entered protects it.
        ListScreens.row(root, "a.txt").findViewById(R.id.iv_more_icon).performClick();
        ListScreens.tapOption(14);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_view_dialog_pass_input)).setText("sea4sand");
        ((EditText) ask.findViewById(R.id.et_view_dialog_pass_input_check)).setText("sea4sand");
        ListScreens.confirm();
        ListScreens.until(() -> Utilities.hashSha256("sea4sand").equals(a.password));
    }

    @Test
    public void theHiddenFoldersCopyPicksAmongItsOwnFolders() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("hidden-copy-pick");
        State state = SignIn.server().state;
        FolderContentActivity folder = openNew(home);
        State.Disk disk = state.disks.get(state.userByLogin("hidden-copy-pick").hiddenDiskId);
        HiddenFolderFragment root = vaultAndTwoFiles(folder, state, disk);
        State.Node vault = state.child(disk.rootId, "vault", true);

        // ⋮ → Copy: the hidden folder's own picker; "vault" chosen there gets the copy.
        ListScreens.row(root, "a.txt").findViewById(R.id.iv_more_icon).performClick();
        ListScreens.tapOption(3);
        pickVault(folder, vault.id);
        ListScreens.until(() -> state.child(vault.id, "a.txt", false) != null);
    }

    @Test
    public void theHiddenFoldersMovePickerListsFoldersAndFilesAndAFolderIsChosen() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("hidden-move-pick");
        State state = SignIn.server().state;
        FolderContentActivity folder = openNew(home);
        State.Disk disk = state.disks.get(state.userByLogin("hidden-move-pick").hiddenDiskId);
        HiddenFolderFragment root = vaultAndTwoFiles(folder, state, disk);
        State.Node vault = state.child(disk.rootId, "vault", true);
        State.Node a = state.child(disk.rootId, "a.txt", false);

        // ⋮ → Move: the picker lists the folder and the files; "vault" chosen there gets the file.
        ListScreens.row(root, "a.txt").findViewById(R.id.iv_more_icon).performClick();
        ListScreens.tapOption(4);
        pickVault(folder, vault.id);
        ListScreens.until(() -> a.parentId == vault.id && !ListScreens.hasRow(root, "a.txt"));
    }
}
