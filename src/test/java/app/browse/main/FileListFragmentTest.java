package app.browse.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.api.request.LoopbackServer;
import app.menu.touch.MenuItemView;
import app.ui.dialog.OptionBottomSheet;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.main.FolderContentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** A folder screen as the user reaches it: lists the folder, opens a subfolder, makes, renames and deletes items. */
@RunWith(RobolectricTestRunner.class)
public class FileListFragmentTest {

    private LoopbackServer server;
    private FolderContentActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void folderScreenOpensASubfolderAndMakesRenamesAndDeletesItems() throws Exception {
        server.replies.put("GetList", "{\"MARKER_START\":0,\"PRIORITY\":0,\"FOLDER_NAME\":\"f\","
                + "\"FOLDER_LIST\":[{\"FOLDER_ID\":45,\"FOLDER_NAME\":\"docs\",\"PARENT_FOLDER_ID\":44}],"
                + "\"FILE_LIST\":[{\"FILE_ID\":7,\"FILE_NAME\":\"a.txt\",\"FILE_STATUS\":1,\"PARENT_FOLDER_ID\":44,\"FILE_SIZE\":10}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolderContentActivity.class)
                .putExtra("extra_initial_sub_folder_id", 44L);
        activity = Robolectric.buildActivity(FolderContentActivity.class, intent).setup().get();

        // The root lists the folder, the file and the row into the hidden folder.
        FileListFragment root = await(() -> page(44L, 3));
        assertEquals(6, root.getRowType(root.getRow(2)));

        // A tap on the folder opens its page, which asks the server for that folder.
        idle();
        row(root, "docs").performClick();
        FileListFragment docs = await(() -> page(45L, 2));
        assertEquals(45L, server.requests.get("GetList").getJSONObject("BODY").getLong("FOLDER_ID"));

        // "+" → new folder → name → the server is asked to make it in this folder.
        server.replies.put("CreateFolder", "{\"FOLDER_ID\":46,\"FOLDER_NAME\":\"new\",\"PARENT_FOLDER_ID\":45}");
        docs.floatingButtonController.presenter.findViewById(R.id.iv_view_floating_action_button_inner_circle).performClick();
        idle();
        ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(R.id.fam_floating_actions_menu);
        View newFolder = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof MenuItemView) {
                newFolder = menu.getChildAt(i); // items are added at the front: the first added is last
            }
        }
        newFolder.performClick();
        confirmInput("new");
        JSONObject create = await(() -> server.requests.get("CreateFolder")).getJSONObject("BODY");
        assertEquals(45L, create.getLong("PARENT_FOLDER_ID"));
        assertEquals("new", create.getString("FOLDER_NAME"));

        // ⋮ → rename → the server renames the file.
        server.replies.put("Rename", "{\"FOLDER_LIST\":[],\"FILE_LIST\":[{\"FILE_ID\":7,\"FILE_NAME\":\"b.txt\",\"RET_CODE\":0}]}");
        await(() -> docs.getRowCount() == 2 && docs.recyclerView.getChildCount() == 2 ? true : null);
        row(docs, "a.txt").findViewById(R.id.iv_more_icon).performClick();
        tapOption(9);
        confirmInput("b.txt");
        JSONObject rename = await(() -> server.requests.get("Rename")).getJSONObject("BODY");
        assertEquals("b.txt", rename.getJSONArray("FILE_LIST").getJSONObject(0).getString("FILE_NAME"));

        // ⋮ → delete → confirm: the server moves the folder to the trash and its row goes.
        server.replies.put("Delete", "{\"FOLDER_LIST\":[{\"FOLDER_ID\":45,\"RET_CODE\":0}],\"FILE_LIST\":[]}");
        row(docs, "docs").findViewById(R.id.iv_more_icon).performClick();
        tapOption(5);
        ShadowDialog.getLatestDialog().findViewById(R.id.llBtnPositive).performClick();
        await(() -> server.requests.get("Delete"));
        await(() -> docs.getRowCount() == 1 ? true : null);
    }

    private FileListFragment page(long folderId, int rows) {
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FileListFragment && ((FileListFragment) f).folderId == folderId
                    && ((FileListFragment) f).recyclerView != null
                    && ((FileListFragment) f).recyclerView.getChildCount() == rows) {
                return (FileListFragment) f;
            }
        }
        return null;
    }

    private static View row(FileListFragment list, String title) {
        for (int i = 0; i < list.recyclerView.getChildCount(); i++) {
            TextView name = list.recyclerView.getChildAt(i).findViewById(R.id.tv_title);
            if (name != null && title.contentEquals(name.getText())) {
                return list.recyclerView.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static void tapOption(int option) {
        idle();
        OptionBottomSheet sheet = (OptionBottomSheet) ShadowDialog.getLatestDialog();
        sheet.contentLayout.findViewWithTag(option).performClick();
        idle();
    }

    private static void confirmInput(String text) {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_view_dialog_input)).setText(text);
        dialog.findViewById(R.id.llBtnPositive).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static <T> T await(Callable<T> value) throws Exception {
        for (int i = 0; i < 200; i++) {
            T result = value.call();
            if (result != null) {
                return result;
            }
            Thread.sleep(20);
            idle();
        }
        throw new AssertionError("timed out");
    }
}
