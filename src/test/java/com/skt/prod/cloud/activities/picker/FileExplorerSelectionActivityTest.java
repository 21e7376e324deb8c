package com.skt.prod.cloud.activities.picker;

import static app.browse.main.ListScreens.idle;
import static app.browse.main.ListScreens.list;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.browse.main.FileListFragment;
import app.menu.touch.MenuItemView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import server.CloudServer;
import server.State;

/** A manual upload from the Folder tab's "+" → other files: a file picked in another app's picker is uploaded into that folder. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: the app's singletons are made with the first application of a sandbox.
@Config(instrumentedPackages = "com.skt.prod.cloud.activities.picker")
public class FileExplorerSelectionActivityTest {

    private static RecyclerView recyclerIn(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = recyclerIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aFilePickedInAnotherAppIsUploadedIntoTheFolder() throws Exception {
        CloudServer server = SignIn.server();
        HomeGMActivity home = SignIn.asNewUser("explorer");
        shadowOf(home.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        State.Disk disk = server.state.disks.get(server.state.userByLogin("explorer").diskId);
        // a file manager on the phone that picks files for other apps, and a file in the phone's downloads
        ActivityInfo files = new ActivityInfo();
        files.packageName = "com.example.files";
        files.name = "com.example.files.PickActivity";
        files.exported = true;
        files.applicationInfo = new ApplicationInfo();
        files.applicationInfo.packageName = files.packageName;
        ShadowPackageManager packages = shadowOf(home.getPackageManager());
        packages.addOrUpdateActivity(files);
        IntentFilter pick = new IntentFilter(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.addDataType("*/*");
        packages.addIntentFilterForActivity(new ComponentName(files.packageName, files.name), pick);
        File notes = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "notes.txt");
        notes.getParentFile().mkdirs();
        byte[] bytes = "shopping: milk, eggs".getBytes("UTF-8");
        Files.write(notes.toPath(), bytes);

        // the Folder tab (its one row leads into the hidden folder), "+" → other files
        home.findViewById(R.id.folder).performClick();
        FileListFragment page = SignIn.await(() -> list(home, FileListFragment.class, disk.rootId, 1));
        idle();
        page.floatingButtonController.presenter.findViewById(R.id.iv_view_floating_action_button_inner_circle).performClick();
        idle();
        ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(R.id.fam_floating_actions_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof MenuItemView) {
                menu.getChildAt(i).performClick();    // items go in at the front: "other files", added last, is first
                break;
            }
        }
        Intent opened = SignIn.started(FileExplorerSelectionActivity.class);
        FileExplorerSelectionActivity explorer = Robolectric.buildActivity(FileExplorerSelectionActivity.class, opened).setup().get();

        // the file manager listed there, picked, and its file returned
        RecyclerView apps = recyclerIn(explorer.getWindow().getDecorView());
        assertEquals(1, apps.getAdapter().getItemCount());
        RecyclerView.ViewHolder app = apps.getAdapter().createViewHolder(apps, apps.getAdapter().getItemViewType(0));
        apps.getAdapter().bindViewHolder(app, 0);
        app.itemView.performClick();
        Intent picker = SignIn.await(() -> shadowOf(explorer).getNextStartedActivity());
        assertEquals(files.packageName, picker.getPackage());
        shadowOf(explorer).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        shadowOf(home).receiveResult(opened, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());

        // it is uploaded into that folder
        State.Node uploaded = SignIn.await(() -> {
            synchronized (server.state) {
                State.Node node = server.state.child(disk.rootId, "notes.txt", false);
                return node != null && node.size() == bytes.length ? node : null;
            }
        });
        assertArrayEquals(bytes, uploaded.data);
    }
}
