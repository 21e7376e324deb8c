package app.gallery.main;

import static app.browse.main.ListScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import app.browse.main.FileListLook;
import app.browse.main.ListScreens;
import app.browse.main.MainContentFragment;
import app.gallery.thumbnail.DateInfoCell;
import app.gallery.thumbnail.PickerThumbnailView;
import app.gallery.thumbnail.ThumbnailContainer;
import app.story.StoryHost;
import app.thumbnail.slot.Slot;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.picker.GalleryPickerActivity;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.State;

/**
 * The Photos tab shows the user's cloud photos: every cell on the screen gets its picture, none stays a grey
 * placeholder; the bar above the day's photos shows the day.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: the thumbnail loads of its cloud photos would otherwise hold up the next tests' background work.
@Config(instrumentedPackages = "app.thumbnail.slot")
public class GalleryCloudGridTest {

    @Test
    public void everyCloudPhotoOnTheScreenShowsItsPicture() throws Exception {
        TorvoTroView grid = numberedCloudPhotos("gallery-cloud", "cloud", 12);
        // at least a row of cells on the screen, each with its picture
        until(() -> pictured(grid) >= 3);

        // above them the date bar of the day they were taken (the replacement's times: 2023-11-14 UTC)
        ThumbnailContainer top = grid.visibleThumbnails.get(0);
        assertTrue(top + " is no date bar", top instanceof DateInfoCell && top.getGlobalVisibleRect(new Rect()));
        TextView date = ((DateInfoCell) top).dateText;
        assertTrue(date.isShown() && date.getWidth() > 0);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(1_700_000_000_000L);
        assertEquals(day.get(Calendar.YEAR) + ". " + (day.get(Calendar.MONTH) + 1) + ". " + day.get(Calendar.DAY_OF_MONTH) + ".",
                date.getText().toString());
    }

    @Test
    public void aDaysRowEndsWithNoCellAndThePickersFirstRowShowsWhole() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("gallery-days");
        GalleryScreen.phone().addPicture("phone.jpg", 64, 48, 0xcc9933, 1_600_000_000_000L);
        // five photos of one day and two of three days before: the first day's second row holds two of three cells
        State state = SignIn.server().state;
        synchronized (state) {
            State.Disk disk = state.disks.get(state.userByLogin("gallery-days").diskId);
            for (int i = 0; i < 7; i++) {
                State.Node node = state.newNode(disk.id, disk.rootId, false, "day" + i + ".jpg");
                node.data = HostMediaStore.jpeg(160, 120, 0x204080 * (i + 1));
                node.sorted = 1_700_000_000_000L - (i < 5 ? 0 : 3 * 86_400_000L) + i * 60_000L;
                state.logChange(node, 1);
            }
        }
        TorvoTroView grid = GalleryScreen.open(home, 8);
        until(() -> pictured(grid) >= 5);
        // the rest of the row is left empty: every cell on the screen is a date bar or a photo
        for (int i = 0; i < grid.visibleThumbnails.size(); i++) {
            Slot.SlotType type = grid.visibleThumbnails.valueAt(i).getThumbnailSlot().getType();
            assertTrue("a cell of " + type, type == Slot.SlotType.SLOT_TYPE_DATE || type == Slot.SlotType.SLOT_TYPE_IMAGE);
        }

        // the "+" → Save: the picker's grid at its top shows its first row whole, no date bar over it
        GalleryMainFragment tab = (GalleryMainFragment) ((MainContentFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainContentFragment).findFirst().get()).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GalleryMainFragment).findFirst().get();
        ListScreens.tapPlus(tab.floatingButtonController.presenter, home.getString(R.string.common_save));
        GalleryPickerActivity picker = Robolectric.buildActivity(GalleryPickerActivity.class, SignIn.started(GalleryPickerActivity.class)).setup().get();
        TorvoTroView pick = SignIn.await(() -> picker.selectionFragment.browserView != null
                && picker.selectionFragment.browserView.visibleThumbnails.size() > 0 ? picker.selectionFragment.browserView : null);
        assertEquals(0, pick.getCurrentScrollY());
        assertFalse(pick.stickyDateBar.isShown());
    }

    @Test
    public void cellsScrolledBackIntoViewAndAfterTheViewerShowTheirPictures() throws Exception {
        TorvoTroView grid = numberedCloudPhotos("gallery-back", "back", 30);
        until(() -> pictured(grid) >= 3);

        // a finger's slow drags up the grid to its end, then down a screen: the cells back in view show their pictures
        Rect shown = new Rect();
        assertTrue(grid.getGlobalVisibleRect(shown));
        View window = grid.getRootView();
        for (int i = 0; i < 3; i++) {
            FileListLook.swipe(window, shown.centerX(), shown.bottom - 10, -(shown.height() - 20), 50, 450);
            ListScreens.idle();
        }
        FileListLook.swipe(window, shown.centerX(), shown.top + 10, shown.height() - 20, 50, 450);
        ListScreens.idle();
        until(() -> pictured(grid) >= 3);

        // back at the top, the newest photo opened in the viewer and closed: the cells in view show their pictures
        FileListLook.swipe(window, shown.centerX(), shown.top + 10, shown.height() - 20, 50, 450);
        ListScreens.idle();
        until(() -> pictured(grid) >= 3);
        ActivityController<ImageVideoViewerActivity> viewer = GalleryScreen.open(grid, "back29.jpg");
        viewer.get().onBackPressed();
        viewer.pause();
        // the home screen, stopped under the viewer, shows again
        SignIn.homeAndBack(null);
        viewer.stop().destroy();
        until(() -> pictured(grid) >= 3);
    }

    /** A new user with that many cloud photos, named prefix0.jpg and on, on the Photos tab: its grid once it holds them all. */
    private static TorvoTroView numberedCloudPhotos(String login, String prefix, int count) throws Exception {
        HomeGMActivity home = SignIn.asNewUser(login);
        GalleryScreen.phone();
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = prefix + i + ".jpg";
        }
        StoryHost.cloudPhotos(login, names);
        return GalleryScreen.open(home, count);
    }

    /** How many photo cells on the screen show their picture; -1 while one of them is a placeholder. */
    private static int pictured(TorvoTroView grid) {
        int count = 0;
        for (int i = 0; i < grid.visibleThumbnails.size(); i++) {
            ThumbnailContainer shown = grid.visibleThumbnails.valueAt(i);
            Slot slot = shown.getThumbnailSlot();
            if (!shown.isShown() || !shown.getGlobalVisibleRect(new Rect()) || !(shown instanceof PickerThumbnailView)) {
                continue;
            }
            PickerThumbnailView cell = (PickerThumbnailView) shown;
            if (slot.getType() == Slot.SlotType.SLOT_TYPE_NOT_LOADED_DUMMY) {
                return -1;
            }
            if (slot.getType() == Slot.SlotType.SLOT_TYPE_IMAGE) {
                if (!cell.loaded || cell.getThumbnailImageView().getDrawable() == null) {
                    return -1;
                }
                count++;
            }
        }
        return count;
    }
}
