package app.gallery.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.browse.main.FileListLook;
import app.browse.main.ListScreens;
import app.gallery.thumbnail.DateInfoCell;
import app.gallery.thumbnail.PickerThumbnailView;
import app.gallery.thumbnail.ThumbnailContainer;
import app.media.cache.TorvoTroMode;
import app.media.gallery.MediaDataImageView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;
import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The gallery tab shows the phone's photos, each with its picture; a tap opens the viewer at full size, which a
 * swipe pages to the other photo and a swipe back to the first, and which shows the photo's details from its
 * "more" menu. A day's select-mode icon selects that day's photos.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryViewerTest {

    /**
     * A finger drawn across the viewer's pages as a person swipes (to the right: to the page before), then the
     * frames that end the pager's slide (the host draws none, robolectric#2007).
     */
    private static void swipe(ImageVideoViewerActivity viewer, boolean toTheRight) throws Exception {
        AtomicBoolean settled = new AtomicBoolean();
        ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                settled.set(state == ViewPager.SCROLL_STATE_IDLE);
            }
        };
        viewer.viewPager.addOnPageChangeListener(listener);
        int[] at = new int[2];
        viewer.viewPager.getLocationInWindow(at);
        float y = at[1] + viewer.viewPager.getHeight() / 2f;
        float from = at[0] + viewer.viewPager.getWidth() * (toTheRight ? 0.2f : 0.8f);
        float to = at[0] + viewer.viewPager.getWidth() * (toTheRight ? 0.8f : 0.2f);
        View decor = viewer.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, to, y, 0));
        SignIn.await(() -> {
            viewer.viewPager.computeScroll();
            return settled.get() ? true : null;
        });
        viewer.viewPager.removeOnPageChangeListener(listener);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappedPhotoOpensInTheViewerPagesAndShowsItsInfo() throws Exception {
        // signed in, with two photos on the phone
        HomeGMActivity home = SignIn.asNewUser("gallery-viewer");
        HostMediaStore store = GalleryScreen.phone();
        store.addPicture("sea.jpg", 320, 240, 0x3366cc, 1_700_000_000_000L);
        store.addPicture("hill.jpg", 240, 320, 0x339933, 1_700_000_500_000L);

        // the gallery tab; a tap on the sea photo opens the viewer on it
        TorvoTroView grid = GalleryScreen.open(home, 2);
        // each of the two shows its picture in its cell, not the type icon
        for (String name : new String[] {"sea.jpg", "hill.jpg"}) {
            SignIn.await(() -> {
                for (int i = 0; i < grid.visibleThumbnails.size(); i++) {
                    ThumbnailContainer cell = grid.visibleThumbnails.valueAt(i);
                    if (cell instanceof PickerThumbnailView && cell.getThumbnailSlot().media != null
                            && name.equals(cell.getThumbnailSlot().media.getFileName())
                            && ((PickerThumbnailView) cell).loaded && ((PickerThumbnailView) cell).defaultIcon.getVisibility() != View.VISIBLE
                            && ((PickerThumbnailView) cell).getThumbnailImageView().getDrawable() != null) {
                        return cell;
                    }
                }
                return null;
            });
        }
        ImageVideoViewerActivity viewer = GalleryScreen.tap(grid, "sea.jpg");
        assertEquals(grid.getMediaCount(), viewer.viewPager.getAdapter().getCount());
        String first = viewer.fileNameTextView.getText().toString();
        assertEquals("sea.jpg", first);
        // the thumbnail strip is one cell high: the screen width over its cells, rounded up
        int screen = viewer.getResources().getDisplayMetrics().widthPixels, cells = viewer.thumbnailListHeaderView.itemsPerScreen;
        assertEquals((screen + cells - 1) / cells, viewer.thumbnailListHeaderView.getMeasuredHeight());

        // the phone's photo is shown at full size (its screen nail, decoded from the file)
        MediaDataImageView shown = viewer.getCurrentPageView();
        SignIn.await(() -> shown.loadState == MediaDataImageView.LoadMode.SCREEN_NAIL ? true : null);
        assertEquals(320, shown.photoView.imageData.getWidth());

        // a swipe pages to a neighbour, a swipe back shows the first photo again, still at full size
        boolean right = viewer.viewPager.getCurrentItem() > 0;
        swipe(viewer, right);
        assertNotEquals(first, viewer.fileNameTextView.getText().toString());
        swipe(viewer, !right);
        assertEquals(first, viewer.fileNameTextView.getText().toString());
        MediaDataImageView back = viewer.getCurrentPageView();
        SignIn.await(() -> back.photoView.hasImage() ? true : null);
        assertEquals(320, back.photoView.imageData.getWidth());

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

    @Test
    public void aDaysSelectModeIconSelectsThatDay() throws Exception {
        // signed in, with a photo of one day, two of three days before and six of a week before on the phone
        HomeGMActivity home = SignIn.asNewUser("gallery-day-select");
        HostMediaStore store = GalleryScreen.phone();
        long day = 86_400_000L;
        store.addPicture("new.jpg", 320, 240, 0x3366cc, 1_700_000_000_000L);
        store.addPicture("old1.jpg", 320, 240, 0x339933, 1_700_000_000_000L - 3 * day);
        store.addPicture("old2.jpg", 320, 240, 0x993333, 1_700_000_000_000L - 3 * day + 60_000L);
        for (int i = 0; i < 6; i++) {
            store.addPicture("week" + i + ".jpg", 320, 240, 0x202020 * (i + 1), 1_700_000_000_000L - 7 * day + i * 60_000L);
        }
        TorvoTroView grid = GalleryScreen.open(home, 9);
        GalleryMainFragment photos = (GalleryMainFragment) androidx.fragment.app.FragmentManager.findFragment(grid);

        // the grid drawn up a little; the day before's bar,
        // its select-mode icon whole on the screen, clear of the "+"
        Rect area = new Rect();
        assertTrue(grid.getGlobalVisibleRect(area));
        FileListLook.swipe(home.getWindow().getDecorView(), area.left + 40, area.centerY(), -area.height() / 3f, 30, 450);
        Calendar old = Calendar.getInstance();
        old.setTimeInMillis(1_700_000_000_000L - 3 * day);
        Rect plus = new Rect();
        Rect shown = new Rect();
        SignIn.await(() -> {
            photos.floatingButtonController.presenter.getGlobalVisibleRect(plus);
            for (int i = 0; i < grid.visibleThumbnails.size(); i++) {
                ThumbnailContainer cell = grid.visibleThumbnails.valueAt(i);
                if (cell instanceof DateInfoCell && cell.getThumbnailSlot().media != null
                        && cell.getThumbnailSlot().media.getDateInfo().day == old.get(Calendar.DAY_OF_MONTH)
                        && ((DateInfoCell) cell).selectorView.isShown() && ((DateInfoCell) cell).selectorView.getGlobalVisibleRect(shown)
                        && shown.height() == ((DateInfoCell) cell).selectorView.getHeight() && shown.width() > 0 && !Rect.intersects(shown, plus)) {
                    return cell;
                }
            }
            return null;
        });

        // a finger's tap on it: selection, with that day's two photos selected, its count in the bar's title
        FileListLook.touch(home, shown.centerX(), shown.centerY());
        SignIn.await(() -> grid.getSelectedMediaCount() == 2 ? true : null);
        assertEquals(TorvoTroMode.SELECTOR, grid.getBrowserMode());
        List<String> names = new ArrayList<>();
        for (MediaData media : grid.getSelectedMediaList()) {
            names.add(media.getFileName());
        }
        names.sort(null);
        assertEquals(List.of("old1.jpg", "old2.jpg"), names);
        // and their cells in view show them checked
        SignIn.await(() -> {
            int checked = 0;
            for (int i = 0; i < grid.visibleThumbnails.size(); i++) {
                ThumbnailContainer cell = grid.visibleThumbnails.valueAt(i);
                if (cell instanceof PickerThumbnailView && cell.getThumbnailSlot().media != null
                        && names.contains(cell.getThumbnailSlot().media.getFileName())) {
                    PickerThumbnailView photo = (PickerThumbnailView) cell;
                    checked += photo.checkBox.isShown() && photo.checkBox.isChecked() || photo.orderText.isShown() ? 1 : 0;
                }
            }
            return checked == 2 ? true : null;
        });
        assertTrue(FileListLook.barTitle(photos.getActionBarView()).toString(),
                FileListLook.barTitle(photos.getActionBarView()).contains(home.getString(R.string.common_select_count_format_and, 2)));
    }

    /** A message that the viewer has to show as it closes is shown by the home screen once that is in front again. */
    @Test
    public void aClosingViewersMessageIsShownByTheHomeScreen() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("gallery-viewer-message");
        GalleryScreen.phone().addPicture("sea.jpg", 320, 240, 0x3366cc, 1_700_000_000_000L);
        ActivityController<ImageVideoViewerActivity> viewer = GalleryScreen.open(GalleryScreen.open(home, 1), "sea.jpg");
        String message = home.getString(R.string.story_edit_complete_desc);
        viewer.get().finish();
        viewer.get().showSnackbar(null, message, null, null);
        viewer.pause().stop().destroy();

        SignIn.homeAndBack(null);
        SignIn.await(() -> home.slidingPopup != null && home.slidingPopup.view.isShown() ? true : null);
        assertEquals(message, ((TextView) home.slidingPopup.view.findViewById(R.id.tv_view_snackbar_message)).getText().toString());
    }

    /** With no network, a long press on a photo still turns the gallery to selection, its bottom menu shown. */
    @Test
    public void offlineALongPressSelectsWithTheSelectionMenu() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("gallery-offline-select");
        GalleryScreen.phone().addPicture("sea.jpg", 320, 240, 0x3366cc, 1_700_000_000_000L);
        TorvoTroView grid = GalleryScreen.open(home, 1);
        GalleryMainFragment photos = (GalleryMainFragment) androidx.fragment.app.FragmentManager.findFragment(grid);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        assertTrue(GalleryScreen.cell(grid, "sea.jpg").performLongClick());
        assertEquals(TorvoTroMode.SELECTOR, grid.getBrowserMode());
        SignIn.await(() -> photos.getSelectionHelper().menuBar.popupView != null
                && photos.getSelectionHelper().menuBar.popupView.isShown() ? true : null);
    }

    /** 40 photos (4 of a day, 36 of the day before) on a 320 dp window: at the grid's end its last cell lies clear of the "+", and a tap on its centre opens it. */
    @Test
    public void theLastPhotoScrollsClearOfThePlusAndATapOpensIt() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("gallery-last-photo");
        HostMediaStore store = GalleryScreen.phone();
        for (int i = 0; i < 40; i++) {
            store.addPicture("end" + i + ".jpg", 64 + i, 48, 0x336699 + i * 0x050301, 1_700_000_000_000L - (i < 36 ? 86_400_000L : 0) + i * 60_000L);
        }
        TorvoTroView grid = GalleryScreen.open(home, 40);
        GalleryMainFragment photos = (GalleryMainFragment) androidx.fragment.app.FragmentManager.findFragment(grid);
        ThumbnailContainer last = GalleryUploadTest.scrolledToEnd(home, grid);
        Rect cell = new Rect();
        Rect plus = new Rect();
        assertTrue(last.getGlobalVisibleRect(cell));
        assertTrue(ListScreens.shown(photos.floatingButtonController.presenter).getGlobalVisibleRect(plus));
        assertTrue("the last cell " + cell + " lies under the \"+\" " + plus, cell.centerY() < plus.top);
        FileListLook.touch(home, cell.centerX(), cell.centerY());
        ImageVideoViewerActivity viewer = Robolectric.buildActivity(ImageVideoViewerActivity.class,
                SignIn.started(ImageVideoViewerActivity.class)).setup().get();
        assertEquals("end0.jpg", viewer.fileNameTextView.getText().toString());
    }
}
