package com.skt.prod.cloud.activities.story.album;

import static com.skt.prod.cloud.activities.story.album.AlbumStoryTest.make;
import static com.skt.prod.cloud.activities.story.album.AlbumStoryTest.open;
import static com.skt.prod.cloud.activities.story.album.AlbumStoryTest.presenterOf;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.gallery.thumbnail.ThumbnailContainer;
import app.story.StoryHost;
import app.ui.dialog.OptionBottomSheet;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;
import com.skt.prod.cloud.model.MediaData;
import com.skt.prod.cloud.model.story.AlbumProperty;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Photos added to an album: its edit mode's add button opens the picker with the album's photos chosen, and Complete saves one more. */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: the gallery's table of another album test would be listed here too
@Config(instrumentedPackages = "album.view")
public class AlbumAddPhotosTest {

    @Test
    public void photosAreAddedToAnAlbumWhosePhotosThePickerShowsChosen() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("album-add");
        ArrayList<MediaData> photos = StoryHost.cloudPhotos("album-add", "sea.jpg", "hill.jpg", "lake.jpg");
        photos.removeIf(photo -> "lake.jpg".equals(photo.getFileName()));
        make(StoryHost.storyTab(home, 0), photos);
        AlbumActivity album = open(StoryHost.storyTab(home, 1));

        // more, edit, then "add": the picker shows the album's two photos chosen
        album.showMoreMenu();
        shadowOf(Looper.getMainLooper()).idle();
        ((OptionBottomSheet) ShadowDialog.getLatestDialog()).contentLayout.findViewWithTag(38).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StoryHost.withText(album.getWindow().getDecorView(), album.getString(R.string.common_add_media)).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
        AlbumPickerActivity picker = Robolectric.buildActivity(AlbumPickerActivity.class, pick.intent).setup().get();
        shadowOf(picker).setCallingActivity(album.getComponentName());   // started for a result, as the album screen does
        TorvoTroView grid = picker.selectionFragment.browserView;
        SignIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return grid.getSelectedMediaCount() == 2 ? true : null;
        });
        assertEquals(String.format(picker.getString(R.string.common_select_count_format_and), 2), picker.getTActionBar().titleView.titleStrip.texts[0]);

        // the third photo is tapped and confirmed; Complete saves the album with all three
        ThumbnailContainer lake = SignIn.await(() -> {
            for (int i = 0; i < grid.visibleThumbnails.size(); i++) {
                ThumbnailContainer cell = grid.visibleThumbnails.valueAt(i);
                if (cell.getThumbnailSlot() != null && cell.getThumbnailSlot().media != null
                        && "lake.jpg".equals(cell.getThumbnailSlot().media.getFileName())) {
                    return cell;
                }
            }
            return null;
        });
        grid.onCellClicked(lake);
        picker.saveButton.findViewById(R.id.tv_view_actionbar_text_button).performClick();
        SignIn.await(() -> picker.isFinishing() ? true : null);
        shadowOf(album).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        StoryHost.withText(album.getWindow().getDecorView(), album.getString(R.string.common_complete)).performClick();
        SignIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            AlbumProperty saved = presenterOf(album).getAlbumProperty();
            return saved != null && saved.getAlbumCount() == 3 ? true : null;
        });
    }
}
