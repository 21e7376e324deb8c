package app.trash.ui;

import static app.browse.main.ListScreens.file;
import static app.browse.main.ListScreens.hasRow;
import static app.browse.main.ListScreens.idle;
import static app.browse.main.ListScreens.list;
import static app.browse.main.ListScreens.listWith;
import static app.browse.main.ListScreens.row;
import static app.browse.main.ListScreens.tapMenu;
import static app.browse.main.ListScreens.tapOption;
import static app.browse.main.ListScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.autosave.dialog.AutoUploadPagesTest;
import app.base.activity.SelectableItem;
import app.browse.main.FileListFragment;
import app.browse.main.FileListLook;
import app.browse.main.FolderTabFilesTest;
import app.favorite.list.FavoriteListFragment;
import app.ui.secondstep.AppLockSettingTest;

import com.skt.prod.cloud.R;

import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.favorite.FavoriteActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.recyclebin.RecycleBinActivity;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.model.FileData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.State;

/** The trash, signed in against the replacement: a long press selects; restore, delete for good, and select all → delete empties it. */
@RunWith(RobolectricTestRunner.class)
// Signed-in tests get a sandbox of their own: the app keeps singletons (CloudLaunchManager) made
// with the first application of a sandbox, which later sign-ins in that sandbox would share.
@Config(instrumentedPackages = "app.browse.main")
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the bar's title is drawn
public class TrashRestoreDeleteTest {

    @Test
    public void trashRestoresDeletesAndEmpties() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("lists-trash");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("lists-trash").diskId);
        State.Node[] files = new State.Node[4];
        for (int i = 0; i < files.length; i++) {
            files[i] = trashed(state, disk, "f" + i + ".txt");
        }
        RecycleBinActivity.launchTrashcan(home);
        RecycleBinActivity screen = Robolectric.buildActivity(RecycleBinActivity.class, SignIn.started(RecycleBinActivity.class)).setup().get();
        TrashFragment trash = SignIn.await(() -> list(screen, TrashFragment.class, -1, 4));
        // The bar reads the trash's title.
        assertEquals(List.of(trash.getString(R.string.common_trash)), FileListLook.barTitle(screen.getTActionBar()));

        // Long press → restore: the file is back in its folder and leaves the trash list.
        longPress(row(trash, "f0.txt"));
        tapMenu(trash, 23);
        until(() -> files[0].trashId == 0 && trash.getRowCount() == 3);

        // Long press → delete → delete for good.
        longPress(row(trash, "f1.txt"));
        tapMenu(trash, 6);
        tapOption(20);
        until(() -> !state.nodes.containsKey(files[1].id) && trash.getRowCount() == 2);

        // Long press → select all → delete → delete for good: the trash is empty.
        longPress(row(trash, "f2.txt"));
        trash.selectAllCheckBox.performClick();
        idle();
        assertEquals(2, trash.getSelectedCount());
        tapMenu(trash, 6);
        tapOption(20);
        until(() -> !state.nodes.containsKey(files[2].id) && !state.nodes.containsKey(files[3].id) && trash.getRowCount() == 0);
    }

    @Test
    public void aFileRestoredFromTheTrashIsListedOnComingBackToFiles() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("lists-back");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("lists-back").diskId);
        State.Node file = trashed(state, disk, "back.txt");
        AppLockSettingTest.tap(home.findViewById(R.id.folder));
        SignIn.await(() -> list(home, FileListFragment.class, disk.rootId, 1));

        // More → Trash → long press → restore, then back to Files.
        AppLockSettingTest.tap(home.findViewById(R.id.etc));
        AppLockSettingTest.tap(home.findViewById(R.id.siv_etc_trash));
        RecycleBinActivity screen = Robolectric.buildActivity(RecycleBinActivity.class, SignIn.started(RecycleBinActivity.class)).setup().get();
        TrashFragment trash = SignIn.await(() -> list(screen, TrashFragment.class, -1, 1));
        longPress(row(trash, "back.txt"));
        tapMenu(trash, 23);
        until(() -> file.trashId == 0 && trash.getRowCount() == 0);
        screen.finish();
        AppLockSettingTest.tap(home.findViewById(R.id.folder));
        SignIn.await(() -> listWith(home, FileListFragment.class, disk.rootId, "back.txt"));
    }

    /** The trash's bar title, reached by More → Trash, is drawn at a size a person reads (it was 10 px). */
    @Test
    public void theTrashTitleIsDrawnAtAReadableSize() throws Exception {
        RecycleBinActivity screen = trashOf(SignIn.asNewUser("titles-trash"));
        assertTrue(FileListLook.barTitlePaint(screen.getTActionBar()).getTextSize() >= 14 * screen.getResources().getDisplayMetrics().scaledDensity);
    }

    /** More → Trash from the home screen, its (empty) list shown. */
    private static RecycleBinActivity trashOf(HomeGMActivity home) throws Exception {
        AppLockSettingTest.tap(home.findViewById(R.id.etc));
        AppLockSettingTest.tap(home.findViewById(R.id.siv_etc_trash));
        RecycleBinActivity screen = Robolectric.buildActivity(RecycleBinActivity.class, SignIn.started(RecycleBinActivity.class)).setup().get();
        SignIn.await(() -> list(screen, TrashFragment.class, -1, 0));
        return screen;
    }

    @Test
    public void theAutoDeleteMenuIsTitledByWhatItSets() throws Exception {
        RecycleBinActivity screen = trashOf(SignIn.asNewUser("trash-auto-delete"));
        AppLockSettingTest.tap(screen.getTActionBar().rightButtonContainer.getChildAt(0));
        Dialog menu = AutoUploadPagesTest.menu();
        ListView choices = menu.findViewById(R.id.listViewCommonContextmenu);
        assertEquals(screen.getString(R.string.trash_auto_delete_off), ((TextView) choices.getChildAt(2).findViewById(R.id.tvContent)).getText().toString());
        String title = ((TextView) menu.findViewById(R.id.tvTitle)).getText().toString();
        assertTrue(title, title.toLowerCase().contains("automatic delete"));
    }

    @Test
    @Config(instrumentedPackages = "app.trash.ui")   // a sandbox of its own (see above)
    public void homeAndBackLeaveTheBarAsFirstShown() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("bars-trash");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("bars-trash").diskId);
        trashed(state, disk, "old.txt");
        RecycleBinActivity.launchTrashcan(home);
        ActivityController<RecycleBinActivity> screen = Robolectric.buildActivity(RecycleBinActivity.class, SignIn.started(RecycleBinActivity.class)).setup();
        SignIn.await(() -> list(screen.get(), TrashFragment.class, -1, 1));
        TActionBar bar = screen.get().getTActionBar();
        assertEquals(1, bar.rightButtonContainer.getChildCount());

        // Home, then the app's icon: the trash shows again with its one button and its title.
        SignIn.homeAndBack(screen);
        assertEquals(1, bar.rightButtonContainer.getChildCount());
        assertEquals(List.of(screen.get().getString(R.string.common_trash)), FileListLook.barTitle(bar));
    }

    @Test
    public void eachPullListsWhatWasTrashedSinceAndItsSpinnerStops() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("lists-trash-pull");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("lists-trash-pull").diskId);
        trashed(state, disk, "f0.txt");
        RecycleBinActivity.launchTrashcan(home);
        RecycleBinActivity screen = Robolectric.buildActivity(RecycleBinActivity.class, SignIn.started(RecycleBinActivity.class)).setup().get();
        TrashFragment trash = SignIn.await(() -> list(screen, TrashFragment.class, -1, 1));

        // Two pulls, each after a file was trashed on the server: each lists it, then its spinner stops.
        for (int i = 1; i <= 2; i++) {
            String name = trashed(state, disk, "f" + i + ".txt").name;
            FileListLook.pull(screen, trash);
            until(() -> {
                FileListLook.frame(screen);
                return hasRow(trash, name) && !trash.isRefreshing();
            });
        }
    }

    /** A folder and a file restored where live ones of their names stand: No leaves both as they were; Yes merges the folder (files of its names replaced) and replaces the file. */
    @Test
    public void restoringOverTakenNamesMergesTheFolderOnYesAndLeavesAllOnNo() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("trash-merge");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("trash-merge").diskId);
        State.Node live = state.newNode(disk.id, disk.rootId, true, "pics");
        State.Node oldA = file(state, live.id, "a.jpg", "old".getBytes(StandardCharsets.UTF_8));
        State.Node keep = file(state, live.id, "keep.txt", "keep".getBytes(StandardCharsets.UTF_8));
        State.Node gone = state.newNode(disk.id, disk.rootId, true, "pics");
        State.Node newA = file(state, gone.id, "a.jpg", "new".getBytes(StandardCharsets.UTF_8));
        State.Node b = file(state, gone.id, "b.txt", "b".getBytes(StandardCharsets.UTF_8));
        gone.trashId = state.newId();
        State.Node oldNote = file(state, disk.rootId, "note.txt", "old".getBytes(StandardCharsets.UTF_8));
        State.Node note = trashed(state, disk, "note.txt");
        RecycleBinActivity.launchTrashcan(home);
        RecycleBinActivity screen = Robolectric.buildActivity(RecycleBinActivity.class, SignIn.started(RecycleBinActivity.class)).setup().get();
        TrashFragment trash = SignIn.await(() -> list(screen, TrashFragment.class, -1, 2));

        // Select both → restore → the question → No: all stays as it was.
        selectBothAndRestore(trash);
        FolderTabFilesTest.clashAsks(R.string.restore_folder_duplication_question, R.string.restore_forler_merge_file_overwrite_desc, R.id.llBtnNegative);
        assertNotEquals(0, gone.trashId);
        assertEquals(List.of(oldA, keep), state.children(live.id));
        assertEquals(0, oldNote.trashId);
        assertEquals(2, trash.getRowCount());

        // Again → Yes: the folder merges into the live one, its a.jpg replacing the one there; the file replaces its namesake.
        selectBothAndRestore(trash);
        FolderTabFilesTest.clashAsks(R.string.restore_folder_duplication_question, R.string.restore_forler_merge_file_overwrite_desc, R.id.llBtnPositive);
        until(() -> note.trashId == 0 && !hasRow(trash, "pics"));
        assertEquals(0, live.trashId);
        assertEquals(List.of(keep, newA, b), state.children(live.id));
        assertNotEquals(0, oldA.trashId);
        assertNotEquals(0, oldNote.trashId);
    }

    private static void selectBothAndRestore(TrashFragment trash) {
        longPress(row(trash, "pics"));
        AppLockSettingTest.tap(row(trash, "note.txt"));
        tapMenu(trash, 23);
    }

    /** Past a page of trash (123) and of favourites (121): a pull, then drags to the end, list each file once. */
    @Test
    public void afterAPullTheTrashAndFavouritesListEachFileOnce() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("pages-trash");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("pages-trash").diskId);
        for (int i = 0; i < 123; i++) {
            trashed(state, disk, "t" + i + ".txt");
        }
        for (int i = 0; i < 121; i++) {
            state.newNode(disk.id, disk.rootId, false, "f" + i + ".txt").favorite = true;
        }
        RecycleBinActivity.launchTrashcan(home);
        eachOnceAfterAPull(Robolectric.buildActivity(RecycleBinActivity.class, SignIn.started(RecycleBinActivity.class)).setup().get(), TrashFragment.class, 123);
        FavoriteActivity.start(home);
        eachOnceAfterAPull(Robolectric.buildActivity(FavoriteActivity.class, SignIn.started(FavoriteActivity.class)).setup().get(), FavoriteListFragment.class, 121);
    }

    private static void eachOnceAfterAPull(FragmentActivity screen, Class<? extends FileListFragment> type, int count) throws Exception {
        FileListFragment list = SignIn.await(() -> {
            idle();
            for (Fragment shown : screen.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(shown) && ((FileListFragment) shown).getRowCount() == 100) {
                    return (FileListFragment) shown;
                }
            }
            return null;
        });
        FileListLook.pull(screen, list);
        assertTrue(list.isRefreshing());
        until(() -> {
            FileListLook.frame(screen);
            return !list.isRefreshing() && list.refreshTask.getStatus() == AsyncTask.Status.FINISHED
                    && (list.fileLoadTask == null || list.fileLoadTask.getStatus() == AsyncTask.Status.FINISHED) && list.getRowCount() == 100;
        });
        for (int i = 0; i < 60 && (list.getRowCount() < count || list.recyclerView.canScrollVertically(1)); i++) {
            FileListLook.drag(screen, list);
        }
        Set<String> names = new HashSet<>();
        for (SelectableItem<FileData> row : list.getRows()) {
            names.add(row.data.fileName);
        }
        assertEquals(count, list.getRowCount());
        assertEquals(count, names.size());
    }

    private static State.Node trashed(State state, State.Disk disk, String name) {
        synchronized (state) {
            State.Node file = state.newNode(disk.id, disk.rootId, false, name);
            file.trashId = state.newId();
            file.deleted = System.currentTimeMillis();
            return file;
        }
    }

    private static void longPress(View row) {
        idle();
        row.performLongClick();
        idle();
    }
}
