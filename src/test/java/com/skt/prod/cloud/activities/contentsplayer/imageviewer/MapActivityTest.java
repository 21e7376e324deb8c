package com.skt.prod.cloud.activities.contentsplayer.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;

import app.gallery.main.GalleryScreen;
import app.gallery.main.HostMediaStore;
import app.media.gallery.ImageInfoView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/**
 * A photo's details in the viewer show where it was taken, read from the phone's file (EXIF) or, for
 * a photo only in the cloud, from the server (GetImageProperty); the place opens on the map screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    private static File placeIn(File jpeg, double latitude, double longitude) throws Exception {
        long taken = jpeg.lastModified();
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setLatLong(latitude, longitude);
        exif.saveAttributes();
        jpeg.setLastModified(taken);
        return jpeg;
    }

    /** more, then details: the info panel once loaded. */
    private static ImageInfoView details(ImageVideoViewerActivity viewer) throws Exception {
        viewer.btnMore.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_detail_info).performClick();
        return SignIn.await(() -> viewer.detailViewContainer.getChildCount() > 0
                ? (ImageInfoView) viewer.detailViewContainer.getChildAt(0) : null);
    }

    @Test
    public void detailsShowThePlaceOfAPhoneAndACloudPhotoAndTheMapOpens() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("photo-place");
        // on the phone, a photo taken in Seoul; only in the cloud, one taken in Busan
        HostMediaStore store = GalleryScreen.phone();
        placeIn(store.addPicture("seoul.jpg", 320, 240, 0x3366cc, 1_700_000_000_000L), 37.5665, 126.978);
        File busan = new File(RuntimeEnvironment.getApplication().getCacheDir(), "busan.jpg");
        ImageIO.write(new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB), "jpg", busan);
        placeIn(busan, 35.1796, 129.0756);
        State state = SignIn.server().state;
        synchronized (state) {
            State.User user = state.userByLogin("photo-place");
            State.Node node = state.newNode(user.diskId, state.disks.get(user.diskId).rootId, false, "busan.jpg");
            node.data = Files.readAllBytes(busan.toPath());
            state.logChange(node, 1);
        }
        TorvoTroView grid = GalleryScreen.open(home, 2);

        // the phone photo's details show its place, which the map screen shows
        ImageVideoViewerActivity viewer = GalleryScreen.tap(grid, "seoul.jpg");
        ImageInfoView info = details(viewer);
        assertEquals(37.5665, info.location.latitude, 1e-4);
        assertEquals(126.978, info.location.longitude, 1e-4);
        assertNotEquals("", info.locationText.getText().toString());
        // the host's map never becomes ready, so the tap on it is made as its click listener makes it
        MapActivity.start(info.host.getViewerActivity(), info.location, info.locationAddress, info.host.getViewerMedia());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, SignIn.started(MapActivity.class)).setup().get();
        assertFalse(map.isFinishing());
        assertEquals(info.location, map.latLng);
        assertNotNull(map.mediaData);

        // paged to the cloud photo, its details come from the server, with its place
        viewer.dismissDetailView();
        for (int page = 0; page < viewer.viewPager.getAdapter().getCount()
                && !"busan.jpg".equals(viewer.fileNameTextView.getText().toString()); page++) {
            viewer.viewPager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ImageInfoView cloudInfo = details(viewer);
        assertEquals("busan.jpg", cloudInfo.fileNameText.getText().toString());
        assertEquals(35.1796, cloudInfo.location.latitude, 1e-4);
        assertEquals(129.0756, cloudInfo.location.longitude, 1e-4);
    }
}
