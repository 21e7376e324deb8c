package app.gallery.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.browse.main.ListScreens;
import app.browse.main.MainContentFragment;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.favorite.FavoriteActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.picker.GalleryPickerActivity;
import com.skt.prod.cloud.activities.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Photos tab's header shows its bookmark and search icons; the bookmark opens favourites, Search the search screen; the "+" opens its menu. */
@RunWith(RobolectricTestRunner.class)
// Signed-in tests get a sandbox of their own: the app keeps singletons made with the first
// application of a sandbox, which later sign-ins in that sandbox would share.
@Config(instrumentedPackages = "app.gallery.main")
public class GalleryHeaderTest {

    private static void shown(View icon) {
        assertTrue(icon.isShown() && icon.getWidth() > 0 && icon.getHeight() > 0);
        assertNotNull(((android.widget.ImageView) icon).getDrawable());
    }

    /** The Photos tab, once its header is laid out. */
    private static GalleryMainFragment photosTab(HomeGMActivity home) throws Exception {
        GalleryScreen.phone();
        GalleryScreen.open(home, 0);
        MainContentFragment main = (MainContentFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainContentFragment).findFirst().get();
        return SignIn.await(() -> {
            for (Fragment f : main.getChildFragmentManager().getFragments()) {
                if (f instanceof GalleryMainFragment && ((GalleryMainFragment) f).headerView != null
                        && ((GalleryMainFragment) f).headerView.getWidth() > 0) {
                    return (GalleryMainFragment) f;
                }
            }
            return null;
        });
    }

    @Test
    public void bookmarkIconOpensFavourites() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("gallery-header");
        View header = photosTab(home).headerView;
        View bookmark = header.findViewById(R.id.iv_gnb_header_bookmark);
        shown(bookmark);
        shown(header.findViewById(R.id.iv_gnb_header_search));

        bookmark.performClick();
        assertNotNull(SignIn.started(FavoriteActivity.class));
    }

    @Test
    public void searchOpensTheSearchScreenAndThePlusItsMenu() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("gallery-search");
        GalleryMainFragment photos = photosTab(home);
        ListScreens.shown(photos.floatingButtonController.presenter);

        // a finger on the Search icon, where the screen shows it (its "+" shown too): the search screen opens
        View search = photos.headerView.findViewById(R.id.iv_gnb_header_search);
        int[] at = new int[2];
        search.getLocationInWindow(at);
        float x = at[0] + search.getWidth() / 2f;
        float y = at[1] + search.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        home.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        home.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertNotNull(SignIn.started(SearchActivity.class));

        // the "+" → Save: the photo picker
        ListScreens.tapPlus(photos.floatingButtonController.presenter, home.getString(R.string.common_save));
        assertNotNull(SignIn.started(GalleryPickerActivity.class));
    }
}
