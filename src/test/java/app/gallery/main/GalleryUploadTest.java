package app.gallery.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.os.CancellationSignal;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.base.AppContext;
import app.browse.main.FileListLook;
import app.browse.main.ListScreens;
import app.browse.main.MainContentFragment;
import app.di.activities.AppComponent;
import app.gallery.thumbnail.ThumbnailContainer;
import app.media.server.sync.LocalMediaDBBuilder;
import app.startup.BaseCloudApplication;
import app.transfer.ui.UploadTabFragment;
import app.transfer.ui.UploadTabFragmentTest;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.picker.GalleryPickerActivity;
import com.skt.prod.cloud.activities.transfer.TransferContentActivity;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.CloudServer;
import server.State;

/** A manual upload: the gallery's "+", save, a photo of the phone picked; it reaches the cloud and the transfer screen lists it. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: the scan and transfer managers are singletons made with the first application of a sandbox.
@Config(instrumentedPackages = "app.gallery.main")
public class GalleryUploadTest {

    /** The file of that name on the user's disk, once its bytes are stored. */
    static State.Node stored(CloudServer server, long diskId, String name, long size) {
        synchronized (server.state) {
            for (State.Node node : server.state.nodes.values()) {
                if (node.diskId == diskId && name.equals(node.name) && node.data != null && node.data.length == size) {
                    return node;
                }
            }
        }
        return null;
    }

    @Test
    public void aPickedPhotoIsUploadedAndListedInTheTransferScreen() throws Exception {
        CloudServer server = SignIn.server();
        HomeGMActivity home = SignIn.asNewUser("uploader");
        shadowOf(home.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = HostMediaStore.install().addPicture("beach.jpg", 64, 48, 0xcc9933, 1_700_000_000_000L);
        AppComponent component = (AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences();
        new LocalMediaDBBuilder(component.databaseModule.createMediaFileDao()).onDocument("scan", new CancellationSignal());

        // the gallery tab's "+" opens the photo picker
        MainContentFragment main = (MainContentFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainContentFragment).findFirst().get();
        main.selectTab(1, false);
        GalleryMainFragment gallery = SignIn.await(() -> {
            for (Fragment f : main.getChildFragmentManager().getFragments()) {
                if (f instanceof GalleryMainFragment && ((GalleryMainFragment) f).torvoTro != null) {
                    return (GalleryMainFragment) f;
                }
            }
            return null;
        });
        new UploadButtonListener(gallery).onClick(null);
        Intent opened = SignIn.started(GalleryPickerActivity.class);
        GalleryPickerActivity picker = Robolectric.buildActivity(GalleryPickerActivity.class, opened).setup().get();

        // the photo is ticked and sent
        TorvoTroView grid = SignIn.await(() -> picker.selectionFragment.browserView != null
                && picker.selectionFragment.browserView.getMediaCount() > 0 ? picker.selectionFragment.browserView : null);
        ThumbnailContainer beach = SignIn.await(() -> {
            for (int i = 0; i < grid.visibleThumbnails.size(); i++) {
                ThumbnailContainer cell = grid.visibleThumbnails.valueAt(i);
                if (cell.getThumbnailSlot() != null && cell.getThumbnailSlot().media != null
                        && "beach.jpg".equals(cell.getThumbnailSlot().media.getFileName())) {
                    return cell;
                }
            }
            return null;
        });
        grid.onCellClicked(beach);
        GalleryPickerActivity.deliverSelectedMedia(picker);    // the picker's upload action (option 24)
        shadowOf(home).receiveResult(opened, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // it reaches the user's disk
        byte[] bytes = Files.readAllBytes(photo.toPath());
        long disk = server.state.userByLogin("uploader").diskId;
        State.Node uploaded = SignIn.await(() -> stored(server, disk, "beach.jpg", bytes.length));
        assertArrayEquals(bytes, uploaded.data);

        // and the transfer screen's upload tab lists it
        Intent transfers = new Intent(home, TransferContentActivity.class).putExtra("extra_landing_tab_id", 0)
                .putExtra("com.skt.prod.cloud.extra.EXTRA_RESUME_AUTO_UPLOAD_ON_LANDING", false);
        TransferContentActivity screen = Robolectric.buildActivity(TransferContentActivity.class, transfers).setup().get();
        SignIn.await(() -> {
            List<String> shown = new ArrayList<>();
            for (Fragment page : screen.tabsFragment.getChildFragmentManager().getFragments()) {
                if (page instanceof UploadTabFragment) {
                    UploadTabFragmentTest.texts(((UploadTabFragment) page).recyclerView, shown);
                }
            }
            return shown.contains("beach.jpg") ? shown : null;
        });
    }

    /** A phone with no photos: the gallery's "+" picker shows nothing to upload, its "All" grey as when off, and a finger's tap on it ticks nothing. */
    @Test
    public void withNothingToPickAllLooksOffAndATapTicksNothing() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("nothing-to-pick");
        GalleryScreen.phone();
        new UploadButtonListener((GalleryMainFragment) FragmentManager.findFragment(GalleryScreen.open(home, 0))).onClick(null);
        GalleryPickerActivity picker = Robolectric.buildActivity(GalleryPickerActivity.class, SignIn.started(GalleryPickerActivity.class)).setup().get();
        SignIn.await(() -> picker.selectionFragment.emptyView.isShown() ? true : null);

        TextView all = picker.findViewById(R.id.tv_view_actionbar_text_check_button);
        assertEquals(all.getTextColors().getColorForState(new int[] {-android.R.attr.state_enabled}, 0), all.getCurrentTextColor());
        Point at = centerOf(all);
        FileListLook.touch(picker, at.x, at.y);
        assertFalse(picker.selectAllCheckBox.isChecked());
    }

    /** The "+" picker's Save (its bottom option): with nothing picked its icon and word look off; a photo ticked, they look on, the word reading at 4.5:1 or more on the option bar's white, and a tap on it sends the photo. */
    @Test
    public void saveLooksOffUntilAPhotoIsPicked() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("save-off-on");
        GalleryScreen.phone().addPicture("dune.jpg", 64, 48, 0x996633, 1_700_000_000_000L);
        GalleryMainFragment gallery = (GalleryMainFragment) FragmentManager.findFragment(GalleryScreen.open(home, 1));
        ListScreens.tapPlus(gallery.floatingButtonController.presenter, home.getString(R.string.common_save));
        GalleryPickerActivity picker = Robolectric.buildActivity(GalleryPickerActivity.class, SignIn.started(GalleryPickerActivity.class)).setup().get();
        TorvoTroView grid = SignIn.await(() -> picker.selectionFragment.browserView != null
                && picker.selectionFragment.browserView.visibleThumbnails.size() > 0 ? picker.selectionFragment.browserView : null);
        View save = picker.pickerActionBar.popupView.findViewById(24);
        ImageView icon = save.findViewById(R.id.iv_view_popup_option_normal_item);
        TextView word = save.findViewById(R.id.tv_view_popup_option_normal_item);
        ListScreens.idle();
        assertTrue(word.isShown() && icon.getWidth() > 0);
        centerOf(word);
        int offIcon = ((GradientDrawable) icon.getDrawable().getCurrent()).getColor().getDefaultColor();
        int offWord = word.getCurrentTextColor();

        Point dune = centerOf(grid.visibleThumbnails.valueAt(0));
        FileListLook.touch(picker, dune.x, dune.y);
        assertEquals(1, grid.getSelectedMediaCount());
        int onIcon = ((GradientDrawable) icon.getDrawable().getCurrent()).getColor().getDefaultColor();
        assertTrue("the icon looks the same off and on", ColorUtils.calculateContrast(onIcon, offIcon) > 1.5);
        assertTrue("the word looks the same off and on", ColorUtils.calculateContrast(word.getCurrentTextColor(), offWord) >= 3);
        assertTrue("the word reads " + ColorUtils.calculateContrast(word.getCurrentTextColor(), Color.WHITE),
                ColorUtils.calculateContrast(word.getCurrentTextColor(), Color.WHITE) >= 4.5);
        Point at = centerOf(save);
        FileListLook.touch(picker, at.x, at.y);
        assertTrue(picker.isFinishing());
    }

    /** 36 photos in the gallery's "+" picker: at the grid's end its last row lies above the bottom option bar, and a tap on a cell's centre there ticks it. */
    @Test
    public void theLastRowScrollsClearOfTheBarAndATapTicksIt() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("last-row-up");
        HostMediaStore phone = GalleryScreen.phone();
        for (int i = 0; i < 36; i++) {
            phone.addPicture("row" + i + ".jpg", 64 + i, 48, 0x336699 + i * 0x050301, 1_700_000_000_000L + i * 60_000L);
        }
        GalleryMainFragment gallery = (GalleryMainFragment) FragmentManager.findFragment(GalleryScreen.open(home, 36));
        ListScreens.tapPlus(gallery.floatingButtonController.presenter, home.getString(R.string.common_save));
        GalleryPickerActivity picker = Robolectric.buildActivity(GalleryPickerActivity.class, SignIn.started(GalleryPickerActivity.class)).setup().get();
        TorvoTroView grid = SignIn.await(() -> picker.selectionFragment.browserView != null
                && picker.selectionFragment.browserView.getMediaCount() >= 36 ? picker.selectionFragment.browserView : null);

        ThumbnailContainer last = scrolledToEnd(picker, grid);
        Rect bar = new Rect();
        assertTrue(picker.pickerActionBar.contentContainer.getGlobalVisibleRect(bar));
        Point at = centerOf(last);
        assertTrue("the last row's centre " + at + " lies under the bar " + bar, at.y < bar.top);
        FileListLook.touch(picker, at.x, at.y);
        assertEquals(1, grid.getSelectedMediaCount());
    }

    /** A finger's drags up the grid until it scrolls no further; the cell of its last photo. */
    public static ThumbnailContainer scrolledToEnd(Activity screen, TorvoTroView grid) throws Exception {
        ListScreens.until(() -> grid.visibleThumbnails.size() > 0 && grid.scrollView.getHeight() > 0);
        Rect shown = new Rect();
        int before;
        do {
            before = grid.getCurrentScrollY();
            assertTrue(grid.getGlobalVisibleRect(shown));
            FileListLook.swipe(screen.getWindow().getDecorView(), shown.centerX(), shown.top + shown.height() / 2f,
                    -shown.height() / 3f, 50, 450);
            ListScreens.idle();
        } while (grid.getCurrentScrollY() != before);
        assertTrue("the grid did not scroll", before > 0);
        assertEquals(0, grid.getSelectedMediaCount());
        return grid.visibleThumbnails.valueAt(grid.visibleThumbnails.size() - 1);
    }

    private static Point centerOf(View view) {
        Rect shown = new Rect();
        assertTrue(view.getGlobalVisibleRect(shown));
        return new Point(shown.centerX(), shown.centerY());
    }
}
