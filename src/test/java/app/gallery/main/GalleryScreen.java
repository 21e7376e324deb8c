package app.gallery.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import androidx.core.os.CancellationSignal;
import androidx.fragment.app.Fragment;

import app.api.MessageApiProvider;
import app.base.AppContext;
import app.browse.main.MainContentFragment;
import app.di.activities.AppComponent;
import app.gallery.thumbnail.ThumbnailContainer;
import app.media.server.sync.LocalMediaDBBuilder;
import app.media.server.sync.ServerMediaDbBuilder;
import app.startup.BaseCloudApplication;

import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * For tests: the gallery tab of a signed-in home screen. Its media table is filled by the app's own
 * scans (the phone's pictures of HostMediaStore, the user's cloud photos of the replacement); a tap
 * on a photo opens the viewer.
 */
public final class GalleryScreen {

    private GalleryScreen() {
    }

    /** Grants storage and puts the media store (HostMediaStore) on the device, empty. */
    public static HostMediaStore phone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return HostMediaStore.install();
    }

    /** Runs the local scan (media store) and the server scan (gallery GetList / change log) into the media table. */
    public static void scan() throws Exception {
        AppComponent app = (AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences();
        new LocalMediaDBBuilder(app.databaseModule.createMediaFileDao()).onDocument("scan", new CancellationSignal());
        new ServerMediaDbBuilder(app.getStateMachine(), app.getJsonFactory(),
                MessageApiProvider.provideMessageApi(app.storageModule), app.getHttpClient()).onDocument("scan", new CancellationSignal());
    }

    /** Scans, selects the gallery tab and waits until its grid shows that many items. */
    public static TorvoTroView open(HomeGMActivity home, int count) throws Exception {
        scan();
        MainContentFragment main = (MainContentFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainContentFragment).findFirst().get();
        main.selectTab(1, false);
        return SignIn.await(() -> {
            for (Fragment f : main.getChildFragmentManager().getFragments()) {
                if (f instanceof GalleryMainFragment && ((GalleryMainFragment) f).torvoTro != null
                        && ((GalleryMainFragment) f).torvoTro.getMediaCount() >= count) {
                    return ((GalleryMainFragment) f).torvoTro;
                }
            }
            return null;
        });
    }

    /** The grid's cell that shows that file, once it is laid out. */
    public static ThumbnailContainer cell(TorvoTroView grid, String name) throws Exception {
        return SignIn.await(() -> {
            for (int i = 0; i < grid.visibleThumbnails.size(); i++) {
                ThumbnailContainer c = grid.visibleThumbnails.valueAt(i);
                if (c.getThumbnailSlot() != null && c.getThumbnailSlot().media != null
                        && name.equals(c.getThumbnailSlot().media.getFileName())) {
                    return c;
                }
            }
            return null;
        });
    }

    /** Taps the grid's cell of that file and returns the viewer it opens. */
    public static ImageVideoViewerActivity tap(TorvoTroView grid, String name) throws Exception {
        return open(grid, name).get();
    }

    /** Taps the grid's cell of that file and returns the viewer it opens, resumed. */
    public static ActivityController<ImageVideoViewerActivity> open(TorvoTroView grid, String name) throws Exception {
        grid.onCellClicked(cell(grid, name));
        ActivityController<ImageVideoViewerActivity> viewer = Robolectric.buildActivity(ImageVideoViewerActivity.class,
                SignIn.started(ImageVideoViewerActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }
}
