package com.skt.prod.cloud.activities.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import app.browse.main.FileListLook;
import app.gallery.main.GalleryScreen;
import app.gallery.main.HostMediaStore;
import app.media.gallery.MediaDataImageView;
import app.ui.dialog.CheckOptionBottomSheetDialog;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A gallery photo edited from the viewer (turned a quarter) is saved as a new photo beside it, which the viewer then shows. */
@RunWith(RobolectricTestRunner.class)
public class EditPhotoActivityTest {

    @Test
    public void turnedPhotoIsSavedAsANewFileThatTheViewerShows() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("photo-edit");
        HostMediaStore store = GalleryScreen.phone();
        File photo = store.addPicture("lake.jpg", 320, 240, 0x3366cc, 1_700_000_000_000L);
        ActivityController<ImageVideoViewerActivity> shown = GalleryScreen.open(GalleryScreen.open(home, 1), "lake.jpg");
        ImageVideoViewerActivity viewer = shown.get();
        // the pages it holds (the sandbox's gallery may keep an earlier test's photos)
        int pages = viewer.viewPager.getAdapter().getCount();

        // the viewer's edit button opens the editor on the photo
        View edit = SignIn.await(() -> viewer.getWindow().getDecorView().findViewById(41));
        edit.performClick();
        Intent opened = SignIn.started(EditPhotoActivity.class);
        EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class, opened).setup().get();
        // the viewer behind it stops; its window leaves the screen (the host would still lay it out,
        // a phone does not lay out a stopped activity's window)
        shown.pause().stop();
        viewer.getWindowManager().removeViewImmediate(viewer.getWindow().getDecorView());
        SignIn.await(() -> editor.getEditParams());

        // turn it a quarter and save
        editor.findViewById(R.id.btn_rotate_minus_90).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.btn_save).performClick();
        SignIn.await(() -> editor.isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // the edited photo is a new file beside the first one
        File[] saved = photo.getParentFile().listFiles((dir, name) -> !name.equals("lake.jpg"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().startsWith("lake_edit_") && saved[0].length() > 0);
        // turned: the 320 × 240 photo is saved 240 × 320
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), bounds);
        assertEquals("240x320", bounds.outWidth + "x" + bounds.outHeight);

        // back in the viewer (restarted, handed the result, its window shown again): it pages over
        // the new copy too and shows it
        shown.restart();
        shadowOf(viewer).receiveResult(opened, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        viewer.getWindowManager().addView(viewer.getWindow().getDecorView(), viewer.getWindow().getAttributes());
        shown.resume();
        SignIn.await(() -> {
            MediaDataImageView page = viewer.getCurrentPageView();
            return page != null && page.mediaData != null && saved[0].getName().equals(page.mediaData.getFileName()) ? page : null;
        });
        assertEquals(saved[0].getName(), viewer.fileNameTextView.getText().toString());
        assertEquals(pages + 1, viewer.viewPager.getAdapter().getCount());
    }

    @Test
    public void ratioSheetMarksTheChosenRatioOnRowsAFingerCanHit() throws Exception {
        EditPhotoActivity editor = editor("photo-ratio", "hill.jpg", 0x339933);

        // the ratio button: "free" (42) is marked; a touch on 1:1 (44) chooses it, and the sheet opened again marks it
        for (int ratio : new int[] {42, 44}) {
            tap(editor.getWindow().getDecorView(), editor.findViewById(R.id.btn_edit_ratio));
            CheckOptionBottomSheetDialog sheet = (CheckOptionBottomSheetDialog) ShadowDialog.getLatestDialog();
            View row = (View) sheet.getItemMap().get(ratio).getParent();
            assertTrue(row.getHeight() >= 48 * row.getResources().getDisplayMetrics().density);
            for (Map.Entry<Integer, ImageView> mark : sheet.getItemMap().entrySet()) {
                Rect seen = new Rect();
                assertEquals(mark.getKey() == ratio, mark.getValue().isShown() && mark.getValue().getGlobalVisibleRect(seen) && !seen.isEmpty());
            }
            if (ratio == 42) {
                tap(sheet.getWindow().getDecorView(), (View) sheet.getItemMap().get(44).getParent());
            }
        }
        assertEquals(44, editor.selectedRatio);
    }

    /** The editor's Rotate/crop and Filter tabs: the one tapped looks chosen, plainly apart from the other. */
    @Test
    public void theTappedToolTabLooksChosen() throws Exception {
        EditPhotoActivity editor = editor("photo-tabs", "wood.jpg", 0x996633);
        TextView rotate = editor.findViewById(R.id.btn_rotate_crop);
        TextView filter = editor.findViewById(R.id.btn_filter);
        for (TextView tab : new TextView[] {filter, rotate}) {
            tap(editor.getWindow().getDecorView(), tab);
            TextView other = tab == filter ? rotate : filter;
            assertTrue(tab.isSelected() && !other.isSelected());
            assertTrue(ColorUtils.calculateContrast(tab.getCurrentTextColor(), other.getCurrentTextColor()) >= 3);
        }
    }

    /** A new user's gallery photo of that name and colour, opened in the viewer; its edit button: the editor, once it holds the photo. */
    private static EditPhotoActivity editor(String login, String name, int color) throws Exception {
        HomeGMActivity home = SignIn.asNewUser(login);
        GalleryScreen.phone().addPicture(name, 320, 240, color, 1_700_000_000_000L);
        ImageVideoViewerActivity viewer = GalleryScreen.tap(GalleryScreen.open(home, 1), name);
        tap(viewer.getWindow().getDecorView(), SignIn.await(() -> viewer.getWindow().getDecorView().findViewById(41)));
        EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class, SignIn.started(EditPhotoActivity.class)).setup().get();
        SignIn.await(() -> editor.getEditParams());
        return editor;
    }

    /** A finger's tap on the middle of the view, as the window gets it. */
    private static void tap(View window, View view) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view + " is not on the screen", view.isShown() && view.getGlobalVisibleRect(new Rect()));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        FileListLook.swipe(window, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0, 5, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
