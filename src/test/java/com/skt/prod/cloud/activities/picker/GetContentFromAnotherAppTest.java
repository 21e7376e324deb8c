package com.skt.prod.cloud.activities.picker;

import static app.browse.main.ListScreens.idle;
import static app.browse.main.ListScreens.listWith;
import static app.browse.main.ListScreens.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import album.folder.picker.FolderPickerFragment;
import app.browse.main.FileListLook;
import app.ui.secondstep.AppLockSettingTest;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.State;

/** Another app's GET_CONTENT finds the app's picker; the file tapped there comes back with its bytes. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: the app keeps singletons made with the first application of a sandbox.
@Config(instrumentedPackages = "com.skt.prod.cloud.activities.picker")
public class GetContentFromAnotherAppTest {

    @Test
    public void anotherAppsGetContentFindsThePickerAndGetsTheTappedFile() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("content-lender");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("content-lender").diskId);
        byte[] bytes = "minutes of the meeting".getBytes(StandardCharsets.UTF_8);
        synchronized (state) {
            state.newNode(disk.id, disk.rootId, false, "minutes.txt").data = bytes;
        }
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // the other app's request resolves to the picker
        Intent request = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        ResolveInfo found = home.getPackageManager().resolveActivity(request, 0);
        assertEquals(GetContentPickerActivity.class.getName(), found.activityInfo.name);
        request.setClassName(found.activityInfo.packageName, found.activityInfo.name);
        GetContentPickerActivity picker = Robolectric.buildActivity(GetContentPickerActivity.class, request).setup().get();

        // the file's row is tapped: it is downloaded and handed back
        FolderPickerFragment root = SignIn.await(() -> listWith(picker, FolderPickerFragment.class, disk.rootId, "minutes.txt"));
        idle();
        row(root, "minutes.txt").performClick();
        SignIn.await(() -> picker.isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertArrayEquals(bytes, picker.getContentResolver().openInputStream(shadowOf(picker).getResultIntent().getData()).readAllBytes());
    }

    /** Several files asked for: with nothing ticked the Import bar's icon and word look off and a tap hands nothing back; a file ticked, they look on, the word reading at 4.5:1 or more on the bar. */
    @Test
    public void importLooksOffUntilAFileIsTicked() throws Exception {
        GetContentPickerActivity picker = severalAskedFor("content-lender-3", "agenda.txt");
        long top = rootOf("content-lender-3");
        FolderPickerFragment root = SignIn.await(() -> listWith(picker, FolderPickerFragment.class, top, "agenda.txt"));
        idle();

        View bar = root.optionMenu.popupView.findViewById(R.id.ll_view_popup_option_whole);
        ImageView icon = bar.findViewById(R.id.iv_view_popup_option_whole);
        TextView word = bar.findViewById(R.id.tv_view_popup_option_whole);
        int ground = ((ColorDrawable) bar.getBackground()).getColor();
        int offIcon = ((GradientDrawable) icon.getDrawable().getCurrent()).getColor().getDefaultColor();
        int offWord = word.getCurrentTextColor();
        Rect shown = new Rect();
        assertTrue(bar.isShown() && bar.getGlobalVisibleRect(shown));
        FileListLook.touch(picker, shown.centerX(), shown.centerY());
        assertFalse(picker.isFinishing());

        AppLockSettingTest.tap(row(root, "agenda.txt"));
        int onIcon = ((GradientDrawable) icon.getDrawable().getCurrent()).getColor().getDefaultColor();
        assertTrue("the icon looks the same off and on", ColorUtils.calculateContrast(onIcon, offIcon) > 1.5);
        assertTrue("the word looks the same off and on", ColorUtils.calculateContrast(word.getCurrentTextColor(), offWord) >= 3);
        assertTrue("the word reads " + ColorUtils.calculateContrast(word.getCurrentTextColor(), ground),
                ColorUtils.calculateContrast(word.getCurrentTextColor(), ground) >= 4.5);
    }

    @Test
    public void withMultipleChoiceTwoTappedFilesComeBackThroughImport() throws Exception {
        GetContentPickerActivity picker = severalAskedFor("content-lender-2", "a.txt", "b.txt");

        // both rows tapped, then Import on the bar below the list
        long top = rootOf("content-lender-2");
        FolderPickerFragment root = SignIn.await(() -> listWith(picker, FolderPickerFragment.class, top, "b.txt"));
        AppLockSettingTest.tap(row(root, "a.txt"));
        AppLockSettingTest.tap(row(root, "b.txt"));
        AppLockSettingTest.tap(root.optionMenu.popupView.findViewById(R.id.ll_view_popup_option_whole));
        SignIn.await(() -> picker.isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ClipData clip = shadowOf(picker).getResultIntent().getClipData();
        assertEquals(2, clip.getItemCount());
        Set<String> got = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            try (InputStream in = picker.getContentResolver().openInputStream(clip.getItemAt(i).getUri())) {
                got.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertEquals(Set.of("a.txt", "b.txt"), got);
    }

    /** A new user's files of those names (each holding its name) at the top of their folders, and the picker another app opens to ask for several files. */
    private static GetContentPickerActivity severalAskedFor(String login, String... names) throws Exception {
        HomeGMActivity home = SignIn.asNewUser(login);
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin(login).diskId);
        synchronized (state) {
            for (String name : names) {
                state.newNode(disk.id, disk.rootId, false, name).data = name.getBytes(StandardCharsets.UTF_8);
            }
        }
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent request = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true).setClass(home, GetContentPickerActivity.class);
        return Robolectric.buildActivity(GetContentPickerActivity.class, request).setup().visible().get();
    }

    /** The id of that user's top folder on the replacement. */
    private static long rootOf(String login) throws Exception {
        State state = SignIn.server().state;
        return state.disks.get(state.userByLogin(login).diskId).rootId;
    }
}
