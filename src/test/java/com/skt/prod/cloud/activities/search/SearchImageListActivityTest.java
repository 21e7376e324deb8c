package com.skt.prod.cloud.activities.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.gallery.thumbnail.ThumbnailContainer;
import app.search.SearchResultFragment;
import app.search.SearchResultFragmentTest;
import app.thumbnail.slot.Slot;

import com.skt.prod.cloud.OnScreen;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.view.actionbar.TitleView;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.State;

/** The search's full photo list shows its title readably; a photo found by name opens in the viewer from the search's full photo list, and the viewer pages through the list's photos. */
@RunWith(RobolectricTestRunner.class)
public class SearchImageListActivityTest {

    @Test
    public void foundPhotoOpensInTheViewer() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("search-photo");
        // the user's cloud holds more beach photos than the result page shows (20)
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        State state = SignIn.server().state;
        synchronized (state) {
            State.User user = state.userByLogin("search-photo");
            for (int i = 1; i <= 21; i++) {
                state.newNode(user.diskId, state.disks.get(user.diskId).rootId, false, "beach" + i + ".jpg").data = jpeg.toByteArray();
            }
        }

        // search "beach", then the photos' "more"
        SearchActivity.start(home);
        SearchResultFragment results = SearchResultFragmentTest.search("beach", page -> page.photoMoreBtnView.getVisibility() == View.VISIBLE);
        results.getView().findViewById(R.id.photoMoreBtn).performClick();

        // the photo list shows the photos; a tap on the second opens it in the viewer
        SearchImageListActivity list = Robolectric.buildActivity(SearchImageListActivity.class,
                SignIn.started(SearchImageListActivity.class)).setup().get();
        // its bar's title, the query, reads on the screen
        shadowOf(Looper.getMainLooper()).idle();
        TitleView title = list.getTActionBar().titleView;
        OnScreen.assertReadable(title, title.textColor);
        TorvoTroView grid = list.torvoTroView;
        ThumbnailContainer cell = SignIn.await(() -> {
            int photos = 0;
            for (int i = 0; i < grid.visibleThumbnails.size(); i++) {
                ThumbnailContainer c = grid.visibleThumbnails.valueAt(i);
                if (c.getThumbnailSlot() != null && c.getThumbnailSlot().getType() == Slot.SlotType.SLOT_TYPE_IMAGE && ++photos == 2) {
                    return c;
                }
            }
            return null;
        });
        grid.onCellClicked(cell);
        ImageVideoViewerActivity viewer = Robolectric.buildActivity(ImageVideoViewerActivity.class,
                SignIn.started(ImageVideoViewerActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // it shows the tapped photo among all of the list's, and swipes to the next one
        assertEquals(grid.getMediaCount(), viewer.viewPager.getAdapter().getCount());
        String tapped = cell.getThumbnailSlot().media.getFileName();
        assertEquals(tapped, viewer.fileNameTextView.getText().toString());
        viewer.viewPager.setCurrentItem(viewer.viewPager.getCurrentItem() + 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(tapped, viewer.fileNameTextView.getText().toString());
        assertTrue(viewer.fileNameTextView.getText().toString().matches("beach\\d+\\.jpg"));
    }
}
