package com.skt.prod.cloud.activities.story.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.os.CancellationSignal;
import androidx.recyclerview.widget.RecyclerView;

import app.base.AppContext;
import app.di.activities.AppComponent;
import app.gallery.main.HostMediaStore;
import app.media.cursor.source.GalleryMediaCursor;
import app.media.server.sync.LocalMediaDBBuilder;
import app.startup.BaseCloudApplication;

import com.skt.prod.cloud.OnScreen;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Photos picked for a new album open in the album screen, whose grid shows them and redraws, under a title that reads once edited. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    private static RecyclerView gridOf(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = gridOf(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pickedPhotosOpenInTheAlbumGrid() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HostMediaStore store = HostMediaStore.install();
        store.addPicture("sea.jpg", 320, 240, 0x3366cc, 1_700_000_000_000L);
        store.addPicture("hill.jpg", 240, 320, 0x339933, 1_700_000_500_000L);
        AppComponent component = (AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences();
        new LocalMediaDBBuilder(component.databaseModule.createMediaFileDao()).onDocument("test", new CancellationSignal());

        // the picker hands the chosen photos (the gallery's rows) to the album screen
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<MediaData> chosen = new ArrayList<>(new GalleryMediaCursor(component.databaseModule.createMediaFileDao().dbHelper).loadWindow(0));
        assertTrue(chosen.size() >= 2);
        AlbumActivity.Companion.start(picker, chosen, 1001);

        Intent albumIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView albumGrid = gridOf(album.getWindow().getDecorView());
        assertTrue(albumGrid.getAdapter().getItemCount() >= 2);

        // a title typed and the edit ended: it reads as text, with no field's underline, and no scroll handle shows over it
        EditText title = album.findViewById(R.id.title);
        title.setText("Sea and hill");
        album.setTitleEditable(false);
        shadowOf(Looper.getMainLooper()).idle();
        OnScreen.assertReadable(title, title.getCurrentTextColor());
        assertNull(title.getBackground());
        View handle = album.findViewById(R.id.fast_scroller_handle);
        Rect handleShown = new Rect();
        Rect titleShown = new Rect();
        assertTrue(title.getGlobalVisibleRect(titleShown));
        assertTrue(handle.getAlpha() == 0 || !handle.getGlobalVisibleRect(handleShown) || !Rect.intersects(handleShown, titleShown));

        // the grid redraws its cells (each rebind cancels the cell's pending load)
        albumGrid.getAdapter().notifyDataSetChanged();
        albumGrid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        albumGrid.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(album.isFinishing());
        assertTrue(albumGrid.getChildCount() > 0);
    }

    /** A title pasted with two line breaks, one at its end, is kept on one line without them, and the screen stays open. */
    @Test
    public void aTitlePastedWithLineBreaksLosesThem() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HostMediaStore.install().addPicture("sea.jpg", 320, 240, 0x3366cc, 1_700_000_000_000L);
        AppComponent component = (AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences();
        new LocalMediaDBBuilder(component.databaseModule.createMediaFileDao()).onDocument("test", new CancellationSignal());
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        AlbumActivity.Companion.start(picker, new ArrayList<>(new GalleryMediaCursor(component.databaseModule.createMediaFileDao().dbHelper).loadWindow(0)), 1001);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, shadowOf(picker).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        EditText title = album.findViewById(R.id.title);
        title.setText("Sea and\nhill\n");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sea andhill", title.getText().toString());
        assertFalse(album.isFinishing());
    }
}
