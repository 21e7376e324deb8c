package com.skt.prod.cloud.activities.contentsplayer.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.browse.main.FileListFragment;
import app.browse.main.ListScreens;
import app.fileoption.PopupMenuView;
import app.gallery.main.GalleryScreen;
import app.gallery.main.HostMediaStore;

import com.skt.prod.cloud.OnScreen;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.State;

/**
 * A photo of the gallery opened in the viewer: the labels of its bottom menu (Share, Edit, Delete ...) read on the screen,
 * and "Download" reads whole there and in the file selection bar on a narrow phone.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerLabelsTest {

    private static void labels(View view, List<TextView> found) {
        if (view.getId() == R.id.tv_view_popup_option_normal_item) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                labels(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void bottomMenuLabelsReadOnTheViewer() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("viewer-labels");
        State state = SignIn.server().state;
        synchronized (state) {
            State.User user = state.userByLogin("viewer-labels");
            State.Node node = state.newNode(user.diskId, state.disks.get(user.diskId).rootId, false, "dune.jpg");
            node.data = HostMediaStore.jpeg(160, 120, 0xc08040);
            state.logChange(node, 1);
        }

        // the gallery's photo, tapped, opens in the viewer; its bottom menu's labels read on what lies under them
        GalleryScreen.phone();
        ImageVideoViewerActivity viewer = GalleryScreen.tap(GalleryScreen.open(home, 1), "dune.jpg");
        List<TextView> found = new ArrayList<>();
        labels(viewer.findViewById(R.id.ll_bottom_button_container), found);
        assertTrue(found.size() + " labels", found.size() >= 3);
        for (TextView label : found) {
            assertTrue(label.getText().length() > 0);
            OnScreen.assertReadable(label, label.getCurrentTextColor());
        }
    }

    /** The bar's "Download" label lies on one line, as the host's native text layout breaks it. */
    private static void assertDownloadWhole(View bar) {
        List<TextView> found = new ArrayList<>();
        labels(bar, found);
        String download = bar.getContext().getString(R.string.common_download);
        TextView label = found.stream().filter(t -> download.contentEquals(t.getText())).findFirst().get();
        assertEquals(download + " breaks", 1, label.getLayout().getLineCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w320dp")
    public void downloadReadsWholeOnANarrowScreen() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("viewer-download");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("viewer-download").diskId);
        synchronized (state) {
            State.Node node = state.newNode(disk.id, disk.rootId, false, "dune.jpg");
            node.data = HostMediaStore.jpeg(160, 120, 0xc08040);
            state.logChange(node, 1);
        }

        // the viewer's bottom bar
        GalleryScreen.phone();
        ImageVideoViewerActivity viewer = GalleryScreen.tap(GalleryScreen.open(home, 1), "dune.jpg");
        assertDownloadWhole(viewer.findViewById(R.id.ll_bottom_button_container));
        viewer.onBackPressed();

        // the Folder tab's selection bar, the photo pressed long
        FileListFragment root = ListScreens.folderTab(home, disk, 2);
        ListScreens.row(root, "dune.jpg").performLongClick();
        ListScreens.idle();
        assertDownloadWhole(((PopupMenuView) root.selectionMenu.current).popupView);
    }
}
