package app.browse.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.ui.dialog.OptionBottomSheet;
import app.fileoption.PopupMenuView;
import app.menu.touch.MenuItemView;
import app.pager.FloatingActionButton;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.State;

/** For the file-list tests: finds a list, its rows and its sheets, and taps them as a user does. */
public final class ListScreens {

    private ListScreens() {
    }

    /** The shown list of that class and folder with that many rows, or null (for SignIn.await). */
    public static <T extends FileListFragment> T list(FragmentActivity activity, Class<T> type, long folderId, int rows) {
        idle();
        return find(activity.getSupportFragmentManager(), type, folderId, rows);
    }

    private static <T extends FileListFragment> T find(FragmentManager manager, Class<T> type, long folderId, int rows) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && (folderId < 0 || ((FileListFragment) f).folderId == folderId)
                    && ((FileListFragment) f).recyclerView != null && ((FileListFragment) f).recyclerView.getChildCount() == rows) {
                return type.cast(f);
            }
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type, folderId, rows) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The shown list of that class and folder once a row shows that name, or null (for SignIn.await). */
    public static <T extends FileListFragment> T listWith(FragmentActivity activity, Class<T> type, long folderId, String title) {
        idle();
        for (int rows = 1; rows < 20; rows++) {
            T list = find(activity.getSupportFragmentManager(), type, folderId, rows);
            if (list != null && hasRow(list, title)) {
                return list;
            }
        }
        return null;
    }

    /** Whether a row shows that name. */
    public static boolean hasRow(FileListFragment list, String title) {
        for (int i = 0; i < list.recyclerView.getChildCount(); i++) {
            TextView name = list.recyclerView.getChildAt(i).findViewById(R.id.tv_title);
            if (name != null && title.contentEquals(name.getText())) {
                return true;
            }
        }
        return false;
    }

    /** The row showing that name. */
    public static View row(FileListFragment list, String title) {
        for (int i = 0; i < list.recyclerView.getChildCount(); i++) {
            TextView name = list.recyclerView.getChildAt(i).findViewById(R.id.tv_title);
            if (name != null && title.contentEquals(name.getText())) {
                return list.recyclerView.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Taps an option of the option sheet shown last. */
    public static void tapOption(int option) {
        idle();
        ((OptionBottomSheet) ShadowDialog.getLatestDialog()).contentLayout.findViewWithTag(option).performClick();
        idle();
    }

    /** Taps an option of the selection menu shown over the list; a disabled option, as a person's tap, does nothing. */
    public static void tapMenu(FileListFragment list, int option) {
        idle();
        View item = ((PopupMenuView) list.selectionMenu.current).popupView.findViewById(option);
        if (item.isEnabled()) {
            item.performClick();
        }
        idle();
    }

    /** A file with those bytes in the replacement's folder. */
    public static State.Node file(State state, long parentId, String name, byte[] data) {
        synchronized (state) {
            State.Node node = state.newNode(state.nodes.get(parentId).diskId, parentId, false, name);
            node.data = data;
            return node;
        }
    }

    /**
     * The Folder tab's root, pulled to refresh (it was listed at sign-in, before the test's items were
     * put on the server), once it shows that many rows (the items and the hidden folder's row).
     */
    public static FileListFragment folderTab(HomeGMActivity home, State.Disk disk, int rows) throws Exception {
        idle();
        home.findViewById(R.id.folder).performClick();
        // the list as first shown: its hidden folder's row alone, or those rows when the app has heard of them already
        SignIn.await(() -> {
            FileListFragment shown = list(home, FileListFragment.class, disk.rootId, 1);
            return shown != null ? shown : list(home, FileListFragment.class, disk.rootId, rows);
        }).onRefresh();
        FileListFragment root = SignIn.await(() -> list(home, FileListFragment.class, disk.rootId, rows));
        idle();
        return root;
    }

    /** Taps the list's "+" and the entry of its menu with that label. */
    public static void tapPlus(FileListFragment list, int label) throws Exception {
        tapPlus(list.floatingButtonController.presenter, list.getString(label));
    }

    /** Taps the "+" once it shows whole on the screen, then the entry of its menu with that label. */
    public static void tapPlus(FloatingActionButton button, String label) throws Exception {
        shown(button).performClick();
        idle();
        ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(R.id.fam_floating_actions_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof MenuItemView && label.contentEquals(((MenuItemView) menu.getChildAt(i)).getText())) {
                menu.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no " + label + " in the menu");
    }

    /** The "+" of that button, once it shows whole on the screen. */
    public static View shown(FloatingActionButton button) throws Exception {
        View plus = button.findViewById(R.id.iv_view_floating_action_button_inner_circle);
        Rect shown = new Rect();
        until(() -> {
            // a phone's frames end a pager's slide to the page; the host draws none (robolectric#2007)
            for (ViewParent parent = plus.getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof ViewPager) {
                    ((ViewPager) parent).computeScroll();
                }
            }
            return plus.isShown() && plus.getGlobalVisibleRect(shown) && shown.height() == plus.getHeight() && plus.getHeight() > 0;
        });
        return plus;
    }

    /** Types into the input dialog shown last and confirms it. */
    public static void confirmInput(String text) {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_view_dialog_input)).setText(text);
        dialog.findViewById(R.id.llBtnPositive).performClick();
        idle();
    }

    /** Confirms the dialog shown last. */
    public static void confirm() {
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.llBtnPositive).performClick();
        idle();
    }

    /** Runs the main looper a little (taps are throttled by the clock). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Waits until the condition holds. */
    public static void until(java.util.function.BooleanSupplier condition) throws Exception {
        SignIn.await(() -> condition.getAsBoolean() ? Boolean.TRUE : null);
    }
}
