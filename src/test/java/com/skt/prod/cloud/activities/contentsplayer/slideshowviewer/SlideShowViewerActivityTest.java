package com.skt.prod.cloud.activities.contentsplayer.slideshowviewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.gallery.main.GalleryScreen;
import app.gallery.main.HostMediaStore;
import app.slide.media.SlideView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity;
import com.skt.prod.cloud.activities.contentsplayer.slideshowviewer.viewpager.AutoScrollViewPager;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The viewer's "more" menu starts a slideshow of the gallery, which moves on to the next photo by itself. */
@RunWith(RobolectricTestRunner.class)
public class SlideShowViewerActivityTest {

    @Test
    public void slideshowFromTheViewerMenuPagesByItself() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("slideshow");
        HostMediaStore store = GalleryScreen.phone();
        store.addPicture("one.jpg", 320, 240, 0x3366cc, 1_700_000_000_000L);
        store.addPicture("two.jpg", 320, 240, 0x339933, 1_700_000_100_000L);
        store.addPicture("three.jpg", 320, 240, 0xcc3333, 1_700_000_200_000L);
        TorvoTroView grid = GalleryScreen.open(home, 3);
        ImageVideoViewerActivity viewer = GalleryScreen.tap(grid, "three.jpg");

        // more, then slideshow
        viewer.btnMore.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_slide_show).performClick();
        SlideShowViewerActivity show = Robolectric.buildActivity(SlideShowViewerActivity.class,
                SignIn.started(SlideShowViewerActivity.class)).setup().get();
        AutoScrollViewPager pager = show.findViewById(R.id.slide_show_iv_content_view);
        int first = pager.getCurrentItem();

        // it shows the gallery's photos (with a copy at each end), drawn, and, left alone, turns to the next one
        assertEquals(grid.getMediaCount() + 2, pager.getAdapter().getCount());
        SignIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i) instanceof SlideView && ((SlideView) pager.getChildAt(i)).getImageBitmap() != null) {
                    return true;
                }
            }
            return null;
        });
        SignIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return pager.getCurrentItem() != first ? true : null;
        });
    }
}
