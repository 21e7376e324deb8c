package app.gallery.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.browse.main.MainContentFragment;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.favorite.FavoriteActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Photos tab's header shows its bookmark and search icons; the bookmark opens favourites. */
@RunWith(RobolectricTestRunner.class)
// Signed-in tests get a sandbox of their own: the app keeps singletons made with the first
// application of a sandbox, which later sign-ins in that sandbox would share.
@Config(instrumentedPackages = "app.gallery.main")
public class GalleryHeaderTest {

    private static void shown(View icon) {
        assertTrue(icon.isShown() && icon.getWidth() > 0 && icon.getHeight() > 0);
        assertNotNull(((android.widget.ImageView) icon).getDrawable());
    }

    @Test
    public void bookmarkIconOpensFavourites() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("gallery-header");
        GalleryScreen.phone();
        GalleryScreen.open(home, 0);
        MainContentFragment main = (MainContentFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainContentFragment).findFirst().get();
        View header = SignIn.await(() -> {
            for (Fragment f : main.getChildFragmentManager().getFragments()) {
                if (f instanceof GalleryMainFragment && ((GalleryMainFragment) f).headerView != null
                        && ((GalleryMainFragment) f).headerView.getWidth() > 0) {
                    return ((GalleryMainFragment) f).headerView;
                }
            }
            return null;
        });
        View bookmark = header.findViewById(R.id.iv_gnb_header_bookmark);
        shown(bookmark);
        shown(header.findViewById(R.id.iv_gnb_header_search));

        bookmark.performClick();
        assertNotNull(SignIn.started(FavoriteActivity.class));
    }
}
