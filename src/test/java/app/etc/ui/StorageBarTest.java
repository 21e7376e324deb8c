package app.etc.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.fragment.app.Fragment;

import app.browse.main.MainContentFragment;

import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.view.ProgressView;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The More tab's storage bar draws the share used: at 0 bytes it is all track, none of it filled. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Signed-in tests get a sandbox of their own: the app keeps singletons made with the first
// application of a sandbox, which later sign-ins in that sandbox would share.
@Config(instrumentedPackages = "app.etc.ui")
public class StorageBarTest {

    @Test
    public void emptyAccountShowsAnEmptyBar() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("storage-bar");
        MainContentFragment main = (MainContentFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainContentFragment).findFirst().get();
        main.selectTab(4, false);
        CloudPreferenceManager preferences = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
        ProgressView bar = SignIn.await(() -> {
            for (Fragment f : main.getChildFragmentManager().getFragments()) {
                if (f instanceof EtcFragment && ((EtcFragment) f).storageProgress != null
                        && ((EtcFragment) f).storageProgress.getWidth() > 0 && preferences.getDiskCapacity() > 0) {
                    return ((EtcFragment) f).storageProgress;
                }
            }
            return null;
        });
        assertEquals(0, preferences.getDiskUsage());

        Bitmap picture = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(picture));
        int middle = bar.getHeight() / 2;
        assertEquals(0xFFE0E0E0, picture.getPixel(2, middle));
        assertEquals(0xFFE0E0E0, picture.getPixel(bar.getWidth() - 3, middle));
    }
}
