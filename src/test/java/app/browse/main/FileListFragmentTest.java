package app.browse.main;

import static app.browse.main.ListScreens.confirm;
import static app.browse.main.ListScreens.confirmInput;
import static app.browse.main.ListScreens.hasRow;
import static app.browse.main.ListScreens.idle;
import static app.browse.main.ListScreens.list;
import static app.browse.main.ListScreens.row;
import static app.browse.main.ListScreens.tapMenu;
import static app.browse.main.ListScreens.tapOption;
import static app.browse.main.ListScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;


import app.base.activity.SelectionMode;
import app.ui.secondstep.AppLockSettingTest;

import app.menu.touch.MenuItemView;
import app.ui.dialog.OptionBottomSheet;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import server.State;

/** The Folder tab, signed in against the replacement: lists the root, makes, renames, deletes and opens folders. */
@RunWith(RobolectricTestRunner.class)
// Signed-in tests get a sandbox of their own: the app keeps singletons (CloudLaunchManager) made
// with the first application of a sandbox, which later sign-ins in that sandbox would share.
@Config(instrumentedPackages = "app.browse.main")
public class FileListFragmentTest {

    @Test
    public void folderTabMakesRenamesDeletesAndOpensFolders() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("lists-browse");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("lists-browse").diskId);
        idle();
        home.findViewById(R.id.folder).performClick();
        // The empty root shows only the row into the hidden folder.
        FileListFragment root = SignIn.await(() -> list(home, FileListFragment.class, disk.rootId, 1));
        assertEquals(6, root.getRowType(root.getRow(0)));

        newFolder(root, "docs");
        until(() -> list(home, FileListFragment.class, disk.rootId, 2) != null);
        State.Node docs = state.child(disk.rootId, "docs", true);
        assertNotNull(docs);

        // ⋮ → rename.
        row(root, "docs").findViewById(R.id.iv_more_icon).performClick();
        tapOption(9);
        confirmInput("papers");
        until(() -> "papers".equals(docs.name) && hasRow(root, "papers"));

        // ⋮ → delete → yes: the folder goes to the trash and its row goes.
        row(root, "papers").findViewById(R.id.iv_more_icon).performClick();
        tapOption(5);
        confirm();
        until(() -> docs.trashId != 0 && list(home, FileListFragment.class, disk.rootId, 1) != null);

        // A tap on a new folder opens its page, listed from the server.
        newFolder(root, "inbox");
        until(() -> list(home, FileListFragment.class, disk.rootId, 2) != null);
        State.Node inbox = state.child(disk.rootId, "inbox", true);
        idle();
        row(root, "inbox").performClick();
        FileListFragment page = SignIn.await(() -> list(home, FileListFragment.class, inbox.id, 0));
        assertNotEquals(root, page);
        newFolder(page, "sub");
        until(() -> state.child(inbox.id, "sub", true) != null && list(home, FileListFragment.class, inbox.id, 1) != null);
    }

    @Test
    public void theNewFolderNameFieldSpansTheDialogAndItsButtonClearsIt() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("lists-field");
        State state = SignIn.server().state;
        FileListFragment root = ListScreens.folderTab(home, state.disks.get(state.userByLogin("lists-field").diskId), 1);
        ListScreens.tapPlus(root, R.string.folder_new_name);
        fieldSpansAndClears(R.id.et_view_dialog_input, R.id.iv_view_dialog_reset, "summer trip photos");
    }

    /**
     * The input dialog shown last: its field spans the dialog before anything is typed, a typed text
     * shows whole in it, and its clear button shows then and empties the field by a touch.
     */
    static void fieldSpansAndClears(int fieldId, int resetId, String text) {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(fieldId);
        View reset = dialog.findViewById(resetId);
        assertTrue(field.getWidth() > dialog.findViewById(R.id.llBody).getWidth() * 3 / 4);
        field.setText(text);
        idle();
        assertTrue(field.getPaint().measureText(text) <= field.getWidth() - field.getTotalPaddingLeft() - field.getTotalPaddingRight());
        Rect shown = new Rect();
        assertTrue(reset.isShown() && reset.getGlobalVisibleRect(shown) && reset.getWidth() > 0 && reset.getHeight() > 0);
        FileListLook.swipe(dialog.getWindow().getDecorView(), shown.exactCenterX(), shown.exactCenterY(), 0, 5, 0);
        idle();
        assertEquals("", field.getText().toString());
        assertFalse(reset.isShown());
    }

    @Test
    @Config(qualifiers = "h800dp")   // all rows on the screen
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // frames are drawn
    public void filesListRefreshesOnAPullAndShowsAGridOfThree() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("lists-pull");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("lists-pull").diskId);
        idle();
        AppLockSettingTest.tap(home.findViewById(R.id.folder));
        FileListFragment root = SignIn.await(() -> list(home, FileListFragment.class, disk.rootId, 1));

        // Files put on the server after the list showed: a pull down the list lists them.
        for (String name : new String[] {"a.txt", "b.txt", "c.txt", "d.txt"}) {
            ListScreens.file(state, disk.rootId, name, name.getBytes(StandardCharsets.UTF_8));
        }
        FileListLook.pull(home, root);
        until(() -> {
            FileListLook.frame(home);
            return list(home, FileListFragment.class, disk.rootId, 5) != null;
        });
        assertTrue(hasRow(root, "d.txt"));

        // The list/grid switch: three cells a row.
        AppLockSettingTest.tap(root.listHeader.getListTypeButton());
        FileListLook.frame(home);
        View a = row(root, "a.txt");
        View b = row(root, "b.txt");
        View c = row(root, "c.txt");
        View d = row(root, "d.txt");
        assertEquals(a.getTop(), b.getTop());
        assertEquals(a.getTop(), c.getTop());
        assertTrue(a.getRight() <= b.getLeft() && b.getRight() <= c.getLeft());
        assertTrue(c.getRight() <= root.recyclerView.getWidth() && a.getWidth() > root.recyclerView.getWidth() / 4);
        assertTrue(d.getTop() > a.getTop());
    }

    @Test
    public void anEmptyFolderSaysSo() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("lists-empty");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("lists-empty").diskId);
        State.Node empty = state.newNode(disk.id, disk.rootId, true, "empty");
        FileListFragment root = ListScreens.folderTab(home, disk, 2);

        AppLockSettingTest.tap(row(root, "empty"));
        FileListFragment page = SignIn.await(() -> list(home, FileListFragment.class, empty.id, 0));
        TextView message = SignIn.await(() -> page.getView().findViewById(R.id.tv_view_file_empty_title));
        until(() -> message.isShown() && message.getWidth() > 0 && message.getHeight() > 0);
        assertEquals(page.getString(R.string.file_list_not_exist_desc), message.getText().toString());
    }

    @Test
    public void aFolderOpenedOnASlowAnswerIsNotCalledEmpty() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("lists-slow");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("lists-slow").diskId);
        State.Node letters = folderOf(state, disk, "Letters", 3, "l%d.txt");
        FileListFragment root = ListScreens.folderTab(home, disk, 2);

        // Opened for the first time while the replacement's answer waits: its empty stored list is not shown.
        synchronized (state) {
            AppLockSettingTest.tap(row(root, "Letters"));
            FileListFragment page = SignIn.await(() -> list(home, FileListFragment.class, letters.id, 0));
            until(() -> page.refreshTask.getStatus() == AsyncTask.Status.FINISHED && page.fileLoadTask != null);
            idle();
            View message = page.getView().findViewById(R.id.tv_view_file_empty_title);
            assertTrue(message == null || !message.isShown());
        }
        until(() -> list(home, FileListFragment.class, letters.id, 3) != null);
    }

    @Test
    public void comingBackWhileTheFolderLoadsKeepsItsFiles() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("lists-blink");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("lists-blink").diskId);
        ListScreens.file(state, disk.rootId, "a.txt", "a".getBytes(StandardCharsets.UTF_8));
        FileListFragment root = ListScreens.folderTab(home, disk, 2);

        // The replacement's answers wait while the test holds its state: each return to Files reloads
        // the root, and the stored list it shows meanwhile keeps the file.
        synchronized (state) {
            for (int i = 0; i < 2; i++) {
                AppLockSettingTest.tap(home.findViewById(R.id.gallery));
                AppLockSettingTest.tap(home.findViewById(R.id.folder));
                until(() -> root.refreshTask.getStatus() == AsyncTask.Status.FINISHED && root.fileLoadTask != null);
                idle();
                assertTrue(hasRow(root, "a.txt"));
            }
        }
        until(() -> root.fileLoadTask.getStatus() == AsyncTask.Status.FINISHED && list(home, FileListFragment.class, disk.rootId, 2) != null);
    }

    @Test
    public void aRootPastAPageListsTheRestWhenScrolledToItsEndAndAfterComingBack() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("lists-more");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("lists-more").diskId);
        for (int i = 0; i < 130; i++) {
            ListScreens.file(state, disk.rootId, String.format("f%03d.txt", i), new byte[] {1});
        }
        // Listed at sign-in while empty: Photos and back lists the root again, its first page of 100.
        AppLockSettingTest.tap(home.findViewById(R.id.folder));
        FileListFragment root = SignIn.await(() -> list(home, FileListFragment.class, disk.rootId, 1));
        AppLockSettingTest.tap(home.findViewById(R.id.gallery));
        AppLockSettingTest.tap(home.findViewById(R.id.folder));
        until(() -> root.getRowCount() == 100);

        // Dragged to its end: the second page is asked for, and the root ends with the hidden folder's row.
        for (int i = 0; i < 60 && (root.getRowCount() < 131 || root.recyclerView.canScrollVertically(1)); i++) {
            FileListLook.drag(home, root);
        }
        assertEquals(131, root.getRowCount());
        assertEquals(6, root.getRowType(root.getRow(130)));

        // Photos and back: once the reload is shown, still all.
        AppLockSettingTest.tap(home.findViewById(R.id.gallery));
        AppLockSettingTest.tap(home.findViewById(R.id.folder));
        until(() -> root.fileLoadTask != null && root.fileLoadTask.getStatus() == AsyncTask.Status.FINISHED);
        idle();
        assertEquals(131, root.getRowCount());
    }

    @Test
    public void theLastRowsMoreClearsThePlusAndOpensByATouch() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("lists-last");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("lists-last").diskId);
        State.Node folder = folderOf(state, disk, "long", 8, "f%d.txt");
        FileListFragment root = ListScreens.folderTab(home, disk, 2);
        AppLockSettingTest.tap(row(root, "long"));
        FileListFragment page = SignIn.await(() -> ListScreens.listWith(home, FileListFragment.class, folder.id, "f0.txt"));
        View plusButton = ListScreens.shown(page.floatingButtonController.presenter);   // the page slid in
        while (page.recyclerView.canScrollVertically(1)) {
            FileListLook.drag(home, page);
        }

        // At the end the last file's ⋮ lies whole above the "+", and a touch at its centre opens its sheet.
        Rect plus = new Rect();
        Rect more = new Rect();
        plusButton.getGlobalVisibleRect(plus);
        View dots = row(page, "f7.txt").findViewById(R.id.iv_more_icon);
        assertTrue(dots.getGlobalVisibleRect(more) && more.height() == dots.getHeight());
        assertFalse(Rect.intersects(plus, more));
        FileListLook.touch(home, more.exactCenterX(), more.exactCenterY());
        assertTrue(ShadowDialog.getLatestDialog() instanceof OptionBottomSheet && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // frames are drawn
    public void aScrolledListComesBackUnderAFingerMovingDownAndAPullAtItsTopRefreshes() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("lists-scroll");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("lists-scroll").diskId);
        State.Node folder = folderOf(state, disk, "long", 20, "f%02d.txt");
        FileListFragment root = ListScreens.folderTab(home, disk, 2);
        AppLockSettingTest.tap(row(root, "long"));
        FileListFragment page = SignIn.await(() -> ListScreens.listWith(home, FileListFragment.class, folder.id, "f00.txt"));
        ListScreens.shown(page.floatingButtonController.presenter);   // the page slid in
        FileListLook.drag(home, page);
        FileListLook.drag(home, page);
        assertFalse(hasRow(page, "f00.txt"));

        // Fingers moving down scroll it back to its first file, with no refresh on the way.
        for (int i = 0; i < 4 && page.recyclerView.canScrollVertically(-1); i++) {
            FileListLook.dragBack(home, page);
            assertFalse(page.isRefreshing());
        }
        assertTrue(hasRow(page, "f00.txt") && !page.recyclerView.canScrollVertically(-1));

        // At its top, a pull lists a file put on the server since.
        ListScreens.file(state, folder.id, "a.txt", new byte[] {1});
        FileListLook.pull(home, page);
        until(() -> {
            FileListLook.frame(home);
            return hasRow(page, "a.txt");
        });
    }

    @Test
    public void aSelectionKeepsItsTicksOnComingBackAndDeleteTrashesTheTickedFiles() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("lists-select");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("lists-select").diskId);
        State.Node[] files = new State.Node[2];
        for (int i = 0; i < files.length; i++) {
            files[i] = ListScreens.file(state, disk.rootId, "f" + i + ".txt", new byte[] {(byte) i});
        }
        FileListFragment root = ListScreens.folderTab(home, disk, 3);

        // Long press f0, tap f1; Home and back: the list is loaded again, and shows the two ticks.
        row(root, "f0.txt").performLongClick();
        AppLockSettingTest.tap(row(root, "f1.txt"));
        Object before = root.getRow(0);
        SignIn.homeAndBack(null);
        until(() -> root.getRow(0) != before && ticked(root).equals(Set.of("f0.txt", "f1.txt")));
        assertEquals(2, root.getSelectedCount());

        // Tap f1 off, Delete (the bar, then the sheet) → Yes: only f0 goes to the trash, and the list
        // leaves selection mode as with two selected.
        AppLockSettingTest.tap(row(root, "f1.txt"));
        tapMenu(root, 6);
        tapOption(6);
        confirm();
        until(() -> files[0].trashId != 0 && list(home, FileListFragment.class, disk.rootId, 2) != null);
        assertEquals(0, files[1].trashId);
        assertEquals(SelectionMode.NORMAL, root.selectionMode);
        assertFalse(row(root, "f1.txt").findViewById(R.id.cb_selection).isShown());
    }

    @Test
    public void aFoldersSheetCountsItsFoldersAndFiles() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("calcount-sheet");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("calcount-sheet").diskId);
        State.Node box = folderOf(state, disk, "box", 3, "f%d.txt");
        state.newNode(disk.id, box.id, true, "a");
        state.newNode(disk.id, box.id, true, "b");
        FileListFragment root = ListScreens.folderTab(home, disk, 2);
        AppLockSettingTest.tap(row(root, "box").findViewById(R.id.iv_more_icon));
        OptionBottomSheet sheet = (OptionBottomSheet) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing() && sheet.subtitleView.isShown());
        assertEquals("2 folders 3 files", sheet.subtitleView.getText().toString());
    }

    /** The names of the rows that show a tick. */
    private static Set<String> ticked(FileListFragment list) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.recyclerView.getChildCount(); i++) {
            CheckBox box = list.recyclerView.getChildAt(i).findViewById(R.id.cb_selection);
            if (box != null && box.isShown() && box.isChecked()) {
                names.add(((TextView) list.recyclerView.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
            }
        }
        return names;
    }

    /** "+" → new folder → name. */
    private static void newFolder(FileListFragment list, String name) {
        idle();
        list.floatingButtonController.presenter.findViewById(R.id.iv_view_floating_action_button_inner_circle).performClick();
        idle();
        ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(R.id.fam_floating_actions_menu);
        MenuItemView newFolder = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof MenuItemView) {
                newFolder = (MenuItemView) menu.getChildAt(i); // items go in at the front: the first added is last
            }
        }
        newFolder.performClick();
        // with no name yet Confirm is greyed, and a name makes it dark again
        idle();
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive);
        int greyed = confirm.getCurrentTextColor();
        confirmInput(name);
        assertNotEquals(greyed, confirm.getCurrentTextColor());
    }

    /** A folder of that name in the root holding count one-byte files, named by the format from 0. */
    private static State.Node folderOf(State state, State.Disk disk, String name, int count, String format) {
        State.Node folder = state.newNode(disk.id, disk.rootId, true, name);
        for (int i = 0; i < count; i++) {
            ListScreens.file(state, folder.id, String.format(format, i), new byte[] {1});
        }
        return folder;
    }
}
