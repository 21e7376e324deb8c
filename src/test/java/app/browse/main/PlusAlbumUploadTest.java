package app.browse.main;

import static app.browse.main.ListScreens.tapPlus;
import static app.browse.main.ListScreens.idle;
import static app.browse.main.ListScreens.list;
import static app.browse.main.ListScreens.listWith;
import static app.browse.main.ListScreens.row;
import static app.browse.main.ListScreens.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import androidx.viewpager.widget.ViewPager;

import album.folder.picker.AlbumFileFragment;
import album.folder.picker.AlbumFolderPickerFragment;
import album.folder.picker.AlbumFragment;
import album.folder.picker.FolderPickerFragment;

import app.gallery.main.GalleryScreen;
import app.gallery.main.GalleryUploadTest;
import app.gallery.main.HostMediaStore;
import app.gallery.thumbnail.ThumbnailContainer;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.picker.AudioFilePickerActivity;
import com.skt.prod.cloud.activities.picker.FilePickerActivity;
import com.skt.prod.cloud.activities.picker.ImageVideoPickerActivity;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.State;

/** The Files tab's "+" → Photos and videos: an album of the phone is tapped, a photo of it picked, and it is uploaded into the open folder. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: the scan and transfer managers are singletons made with the first application of a sandbox.
@Config(instrumentedPackages = "album.folder.picker")
public class PlusAlbumUploadTest {

    @Test
    public void aPhotoOfAnAlbumIsUploadedIntoTheOpenFolder() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("album-upload");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("album-upload").diskId);
        State.Node trip;
        synchronized (state) {
            trip = state.newNode(disk.id, disk.rootId, true, "trip");
            state.newNode(disk.id, trip.id, false, "note.txt").data = new byte[] {1};
        }
        File photo = GalleryScreen.phone().addPicture("harbour.jpg", 64, 48, 0x3366cc, 1_700_000_000_000L);
        GalleryScreen.scan();

        // the Files tab → the folder "trip"
        idle();
        home.findViewById(R.id.folder).performClick();
        SignIn.await(() -> list(home, FileListFragment.class, disk.rootId, 1)).onRefresh();
        FileListFragment root = SignIn.await(() -> list(home, FileListFragment.class, disk.rootId, 2));
        idle();
        row(root, "trip").performClick();
        FileListFragment folder = SignIn.await(() -> list(home, FileListFragment.class, trip.id, 1));
        idle();

        // "+" → Photos and videos: the photo of the album picked
        tapPlus(folder, R.string.common_media);
        pickFromAlbum(home, "harbour.jpg");

        // the photo reaches the folder
        byte[] bytes = Files.readAllBytes(photo.toPath());
        until(() -> state.child(trip.id, "harbour.jpg", false) != null && state.child(trip.id, "harbour.jpg", false).size() == bytes.length);
        assertArrayEquals(bytes, state.child(trip.id, "harbour.jpg", false).data);
    }

    @Test
    public void photosGoToTheFolderChosenByChange() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("album-change");
        State state = SignIn.server().state;
        State.Node[] folders = tripAndBoats(state, state.disks.get(state.userByLogin("album-change").diskId));
        State.Node trip = folders[0];
        State.Node boats = folders[1];
        File photo = GalleryScreen.phone().addPicture("regatta.jpg", 64, 48, 0x33cc66, 1_700_000_000_000L);
        GalleryScreen.scan();

        // the Files tab → "Trip 2026" → "+" → Photos and videos: the picker saves to "Trip 2026"; "Change" → "Boats"
        plusInFolder(home, state, trip, R.string.common_media);
        pickFromAlbum(home, "regatta.jpg", "Trip 2026", boats);

        // the photo reaches "Boats", not "Trip 2026"
        until(() -> state.child(boats.id, "regatta.jpg", false) != null
                && state.child(boats.id, "regatta.jpg", false).size() == photo.length());
        assertEquals(null, state.child(trip.id, "regatta.jpg", false));
    }

    @Test
    public void musicGoesToTheFolderChosenByChange() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("music-change");
        State state = SignIn.server().state;
        State.Node[] folders = tripAndBoats(state, state.disks.get(state.userByLogin("music-change").diskId));
        State.Node trip = folders[0];
        State.Node boats = folders[1];
        GalleryScreen.phone().addMusic("shanty.mp3", new byte[] {7, 7, 7}, 180_000L, 1_700_000_000_000L);
        GalleryScreen.scan();

        // the Files tab → "Trip 2026" → "+" → Music: the picker saves to "Trip 2026"
        plusInFolder(home, state, trip, R.string.common_audio);
        Intent pick = SignIn.started(AudioFilePickerActivity.class);
        AudioFilePickerActivity picker = Robolectric.buildActivity(AudioFilePickerActivity.class, pick).setup().get();
        AlbumFolderPickerFragment albums = SignIn.await(() -> picker.getCurrentPageFragment() instanceof AlbumFolderPickerFragment
                && ((AlbumFolderPickerFragment) picker.getCurrentPageFragment()).recyclerView.getChildCount() > 0
                ? (AlbumFolderPickerFragment) picker.getCurrentPageFragment() : null);
        assertEquals("Trip 2026", albums.folderNameText.getText().toString());

        // the folder "Music" opened, "Change" → "Boats", the song ticked and saved
        albums.recyclerView.getChildAt(0).findViewById(R.id.ll_view_album_list_item).performClick();
        AlbumFragment songs = SignIn.await(() -> picker.getCurrentPageFragment() instanceof AlbumFragment
                && ((AlbumFragment) picker.getCurrentPageFragment()).recyclerView.getChildCount() > 1
                ? (AlbumFragment) picker.getCurrentPageFragment() : null);
        changeFolder(picker, songs.getView().findViewById(R.id.tv_view_picker_folder_selection_popup_change), boats);
        assertEquals("Boats", songs.folderNameView.getText().toString());
        tap(picker, songs.recyclerView.getChildAt(0));
        idle();
        tap(picker, songs.saveButton);
        SignIn.await(() -> picker.isFinishing() ? true : null);
        shadowOf(home).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // the song reaches "Boats"
        until(() -> state.child(boats.id, "shanty.mp3", false) != null && state.child(boats.id, "shanty.mp3", false).size() == 3);
        assertEquals(null, state.child(trip.id, "shanty.mp3", false));
    }

    /**
     * 48 photos in the Files "+" picker: its save strip lies on a plain ground of its own, its words reading there
     * ("Change" and "Save" when on) and looking plainly different off; at the grid's end the last row lies above the
     * strip, and a tap on a cell's centre there ticks it.
     */
    @Test
    public void theLastRowScrollsClearOfTheSaveStripAndATapTicksIt() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("album-last-row");
        State state = SignIn.server().state;
        State.Node harbour = tripAndBoats(state, state.disks.get(state.userByLogin("album-last-row").diskId))[0];
        HostMediaStore phone = GalleryScreen.phone();
        for (int i = 0; i < 48; i++) {
            phone.addPicture("quay" + i + ".jpg", 64 + i, 48, 0x663399 + i * 0x010305, 1_700_000_000_000L + i * 60_000L);
        }
        GalleryScreen.scan();
        plusInFolder(home, state, harbour, R.string.common_media);
        ImageVideoPickerActivity picker = Robolectric.buildActivity(ImageVideoPickerActivity.class,
                SignIn.started(ImageVideoPickerActivity.class)).setup().get();
        AlbumFileFragment photos = albumGrid(picker);
        TorvoTroView grid = photos.torvoTro;
        until(() -> grid.getMediaCount() >= 48);

        View strip = (View) photos.saveButton.getParent();
        int ground = ((ColorDrawable) strip.getBackground()).getColor();
        assertEquals(0xFF, Color.alpha(ground));
        TextView change = (TextView) photos.changeFolderButton;
        assertTrue(ColorUtils.calculateContrast(change.getCurrentTextColor(), ground) >= 4.5);
        int changeOff = change.getTextColors().getColorForState(new int[] {-android.R.attr.state_enabled}, 0);
        assertTrue("Change looks the same off and on", ColorUtils.calculateContrast(changeOff, change.getCurrentTextColor()) >= 3);

        ThumbnailContainer last = GalleryUploadTest.scrolledToEnd(picker, grid);
        Rect shown = new Rect();
        assertTrue(strip.getGlobalVisibleRect(shown));
        Rect cell = new Rect();
        assertTrue(last.getGlobalVisibleRect(cell));
        assertTrue("the last row's centre " + cell.centerY() + " lies under the strip " + shown, cell.centerY() < shown.top);
        FileListLook.touch(picker, cell.centerX(), cell.centerY());
        assertEquals(1, grid.getSelectedMediaCount());
        TextView save = (TextView) photos.saveButton;
        assertTrue(save.isEnabled());
        assertTrue(ColorUtils.calculateContrast(save.getCurrentTextColor(), ground) >= 4.5);
    }

    /** "Trip 2026" holding a file, and "Boats", in the root of that disk. */
    private static State.Node[] tripAndBoats(State state, State.Disk disk) {
        synchronized (state) {
            State.Node trip = state.newNode(disk.id, disk.rootId, true, "Trip 2026");
            state.newNode(disk.id, trip.id, false, "packing list.txt").data = new byte[] {1};
            return new State.Node[] {trip, state.newNode(disk.id, disk.rootId, true, "Boats")};
        }
    }

    /** The Files tab → that folder of the root → "+" → that option. */
    private static void plusInFolder(HomeGMActivity home, State state, State.Node folder, int option) throws Exception {
        State.Disk disk = state.disks.get(folder.diskId);
        FileListFragment root = ListScreens.folderTab(home, disk, 3);
        row(root, folder.name).performClick();
        FileListFragment list = SignIn.await(() -> list(home, FileListFragment.class, folder.id, 1));
        idle();
        tapPlus(list, option);
    }

    public static void pickFromAlbum(Activity screen, String name) throws Exception {
        pickFromAlbum(screen, name, null, null);
    }

    /**
     * In the picker that "+" → Photos and videos opened over the screen: the phone's album is tapped,
     * its grid fills the screen under the picker's bar, the photo of that name ticked and saved, and the picker's result handed back to the screen;
     * given saveAt, the save place shown is checked, and given changeTo, "Change" picks that folder of the root first.
     */
    public static void pickFromAlbum(Activity screen, String name, String saveAt, State.Node changeTo) throws Exception {
        Intent pick = SignIn.started(ImageVideoPickerActivity.class);
        ImageVideoPickerActivity picker = Robolectric.buildActivity(ImageVideoPickerActivity.class, pick).setup().get();
        AlbumFileFragment photos = albumGrid(picker);
        TorvoTroView grid = photos.torvoTro;

        if (saveAt != null) {
            assertEquals(saveAt, photos.positionText.getText().toString());
        }
        if (changeTo != null) {
            changeFolder(picker, photos.changeFolderButton, changeTo);
            assertEquals(changeTo.name, photos.positionText.getText().toString());
        }

        // the photo is ticked and saved
        grid.onCellClicked(GalleryScreen.cell(grid, name));
        idle();
        photos.saveButton.performClick();
        SignIn.await(() -> picker.isFinishing() ? true : null);
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** In the picker that "+" → Photos and videos opened: the phone's album "DCIM" is tapped, and its grid fills the screen under the picker's bar. */
    static AlbumFileFragment albumGrid(ImageVideoPickerActivity picker) throws Exception {
        // the album "DCIM" is tapped: its photos open
        AlbumFolderPickerFragment albums = SignIn.await(() -> picker.getCurrentPageFragment() instanceof AlbumFolderPickerFragment
                && ((AlbumFolderPickerFragment) picker.getCurrentPageFragment()).recyclerView.getChildCount() > 0
                ? (AlbumFolderPickerFragment) picker.getCurrentPageFragment() : null);
        View album = albums.recyclerView.getChildAt(0);
        album.findViewById(R.id.ll_view_album_list_item).performClick();
        AlbumFileFragment photos = SignIn.await(() -> picker.getCurrentPageFragment() instanceof AlbumFileFragment
                && ((AlbumFileFragment) picker.getCurrentPageFragment()).torvoTro.getMediaCount() > 0
                ? (AlbumFileFragment) picker.getCurrentPageFragment() : null);

        // the album's grid fills the screen under the picker's bar
        TorvoTroView grid = photos.torvoTro;
        Rect bar = new Rect();
        Rect shown = new Rect();
        assertTrue(picker.findViewById(R.id.ab_activity_base_app_compat).getGlobalVisibleRect(bar));
        until(() -> {
            // a phone's frames end the pager's slide to the album's page; the host draws none (robolectric#2007)
            for (ViewParent parent = grid.getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof ViewPager) {
                    ((ViewPager) parent).computeScroll();
                }
            }
            idle();
            return grid.getGlobalVisibleRect(shown) && shown.left == 0;
        });
        assertEquals(new Rect(0, bar.bottom, picker.getWindow().getDecorView().getWidth(), picker.getWindow().getDecorView().getHeight()), shown);
        return photos;
    }

    /** A picker's "Change": the folder picker it opens goes into that folder of the root and confirms it, and its result goes back to the picker. */
    public static void changeFolder(Activity picker, View change, State.Node folder) throws Exception {
        tap(picker, change);
        Intent pick = SignIn.started(FilePickerActivity.class);
        FilePickerActivity folders = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
        FolderPickerFragment top = SignIn.await(() -> listWith(folders, FolderPickerFragment.class, folder.parentId, folder.name));
        idle();
        tap(folders, row(top, folder.name));
        FolderPickerFragment page = SignIn.await(() -> list(folders, FolderPickerFragment.class, folder.id, 0));
        until(() -> page.confirmButton != null && page.confirmButton.isEnabled());
        tap(folders, page.confirmButton.findViewById(R.id.tv_view_actionbar_text_button));
        shadowOf(picker).receiveResult(pick, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());
        idle();
    }

    /** A finger's tap on the middle of that view once it shows whole on the screen, its pages at rest; the click it posts is run. */
    static void tap(Activity screen, View view) throws Exception {
        Rect shown = new Rect();
        until(() -> {
            boolean atRest = true;
            // a phone's frames end a pager's slide to the page; the host draws none (robolectric#2007)
            for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof ViewPager) {
                    ((ViewPager) parent).computeScroll();
                    atRest &= ((ViewPager) parent).getScrollX() == ((ViewPager) parent).getCurrentItem() * ((ViewPager) parent).getWidth();
                }
            }
            return atRest && view.isShown() && view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight();
        });
        FileListLook.swipe(screen.getWindow().getDecorView(), shown.centerX(), shown.centerY(), 0, 5, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
