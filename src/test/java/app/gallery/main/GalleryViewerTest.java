package app.gallery.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.widget.ImageView;

import app.media.gallery.MediaDataImageView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The gallery tab shows the phone's photos; a tap opens the viewer at full size, which pages to the other photo
 * and shows the photo's details from its "more" menu.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryViewerTest {

    @Test
    public void tappedPhotoOpensInTheViewerPagesAndShowsItsInfo() throws Exception {
        // signed in, with two photos on the phone
        HomeGMActivity home = SignIn.asNewUser("gallery-viewer");
        HostMediaStore store = GalleryScreen.phone();
        store.addPicture("sea.jpg", 320, 240, 0x3366cc, 1_700_000_000_000L);
        store.addPicture("hill.jpg", 240, 320, 0x339933, 1_700_000_500_000L);

        // the gallery tab; a tap on the sea photo opens the viewer on it
        TorvoTroView grid = GalleryScreen.open(home, 2);
        ImageVideoViewerActivity viewer = GalleryScreen.tap(grid, "sea.jpg");
        assertEquals(grid.getMediaCount(), viewer.viewPager.getAdapter().getCount());
        String first = viewer.fileNameTextView.getText().toString();
        assertEquals("sea.jpg", first);

        // the phone's photo is shown at full size (its screen nail, decoded from the file)
        MediaDataImageView shown = viewer.getCurrentPageView();
        SignIn.await(() -> shown.loadState == MediaDataImageView.LoadMode.SCREEN_NAIL ? true : null);
        assertEquals(320, shown.photoView.imageData.getWidth());

        // it pages to a neighbour
        int page = viewer.viewPager.getCurrentItem();
        viewer.viewPager.setCurrentItem(page > 0 ? page - 1 : page + 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(first, viewer.fileNameTextView.getText().toString());

        // more (on the screen, in the top row beside the favourite toggle, both with art), then
        // details: the photo's info is shown
        Rect window = new Rect(0, 0, viewer.getWindow().getDecorView().getWidth(), viewer.getWindow().getDecorView().getHeight());
        for (ImageView button : new ImageView[] {viewer.btnFavorite, viewer.btnMore}) {
            Rect rect = new Rect();
            assertTrue(button.isShown() && button.getGlobalVisibleRect(rect) && button.getDrawable() != null);
            assertTrue(rect + " in " + window, window.contains(rect) && rect.width() == button.getWidth() && rect.width() > 0);
        }
        viewer.btnMore.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_detail_info).performClick();
        SignIn.await(() -> viewer.detailViewContainer.getChildCount() > 0 ? true : null);
    }
}
