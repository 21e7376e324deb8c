package app.favorite.list;

import static app.browse.main.ListScreens.idle;
import static app.browse.main.ListScreens.list;
import static app.browse.main.ListScreens.row;
import static app.browse.main.ListScreens.tapMenu;
import static app.browse.main.ListScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.browse.main.FileListLook;

import e.a.a.a.config.AppConfig;

import java.net.ServerSocket;

import com.skt.prod.cloud.R;

import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.favorite.FavoriteActivity;
import com.skt.prod.cloud.activities.main.FolderContentActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.State;

/** Favourites, signed in against the replacement: the list shows once (no reload loop), opens a folder, removes one. */
@RunWith(RobolectricTestRunner.class)
// Signed-in tests get a sandbox of their own: the app keeps singletons (CloudLaunchManager) made
// with the first application of a sandbox, which later sign-ins in that sandbox would share.
// This class's sandbox is its own, and its slow answer's test runs first: favourites removed in
// the other test stay in the stored list that the sandbox's app keeps.
@Config(instrumentedPackages = "app.favorite.list")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the bar's title is drawn
public class FavoriteListFragmentTest {

    @Test
    public void favouritesListOpensAndRemoves() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("lists-favourites");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("lists-favourites").diskId);
        State.Node kept = state.newNode(disk.id, disk.rootId, true, "kept");
        State.Node dropped = state.newNode(disk.id, disk.rootId, true, "dropped");
        kept.favorite = true;
        dropped.favorite = true;
        FavoriteActivity.start(home);
        FavoriteActivity screen = Robolectric.buildActivity(FavoriteActivity.class, SignIn.started(FavoriteActivity.class)).setup().get();
        FavoriteListFragment favourites = SignIn.await(() -> list(screen, FavoriteListFragment.class, -1, 2));
        // The list settles: no load starts another.
        for (int i = 0; i < 5; i++) {
            idle();
        }
        assertEquals(2, favourites.recyclerView.getChildCount());
        assertFalse(favourites.fileLoadTask != null && favourites.fileLoadTask.getStatus() != android.os.AsyncTask.Status.FINISHED);

        // A tap on a favourite folder opens it in the folder screen.
        row(favourites, "kept").performClick();
        Intent opened = SignIn.started(FolderContentActivity.class);
        assertEquals(kept.id, opened.getLongExtra("extra_initial_sub_folder_id", -1));
        // Its bar reads the folder's name.
        FolderContentActivity folder = Robolectric.buildActivity(FolderContentActivity.class, opened).setup().get();
        until(() -> FileListLook.barTitle(folder.getTActionBar()).contains("kept"));

        // Long press → remove from favourites.
        idle();
        row(favourites, "dropped").performLongClick();
        idle();
        tapMenu(favourites, 12);
        until(() -> !dropped.favorite && list(screen, FavoriteListFragment.class, -1, 1) != null);

        // The last one removed: the emptied list says that there are no favourites.
        row(favourites, "kept").performLongClick();
        idle();
        tapMenu(favourites, 12);
        until(() -> {
            View message = favourites.getView().findViewById(R.id.tv_view_file_empty_title);
            return !kept.favorite && message != null && message.isShown() && favourites.overlayFrame.getAlpha() == 1f;
        });
        TextView message = favourites.getView().findViewById(R.id.tv_view_file_empty_title);
        assertEquals(favourites.getString(R.string.favorite_list_not_exist_desc), message.getText().toString());
        assertTrue(message.getWidth() > 0 && message.getHeight() > 0);
    }

    @Test
    public void aSlowAnswerDoesNotSayThereAreNoFavourites() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("waits-favourites");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("waits-favourites").diskId);
        state.newNode(disk.id, disk.rootId, true, "liked").favorite = true;
        FavoriteActivity screen;
        // Opened while the replacement's answer waits: the empty stored list is not shown.
        synchronized (state) {
            FavoriteActivity.start(home);
            screen = Robolectric.buildActivity(FavoriteActivity.class, SignIn.started(FavoriteActivity.class)).setup().get();
            FavoriteListFragment favourites = SignIn.await(() -> list(screen, FavoriteListFragment.class, -1, 0));
            until(() -> favourites.refreshTask.getStatus() == android.os.AsyncTask.Status.FINISHED && favourites.fileLoadTask != null);
            idle();
            View message = favourites.getView().findViewById(R.id.tv_view_file_empty_title);
            assertTrue(message == null || !message.isShown());
        }
        SignIn.await(() -> list(screen, FavoriteListFragment.class, -1, 1));
    }

    @Test
    public void favouritesStayWhenTheNextPageCannotLoad() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("pages-favourites");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("pages-favourites").diskId);
        for (int i = 0; i <= 100; i++) {
            state.newNode(disk.id, disk.rootId, true, "liked " + i).favorite = true;
        }
        FavoriteActivity.start(home);
        FavoriteActivity screen = Robolectric.buildActivity(FavoriteActivity.class, SignIn.started(FavoriteActivity.class)).setup().get();
        FavoriteListFragment favourites = SignIn.await(() -> {
            for (int rows = 1; rows < 40; rows++) {
                FavoriteListFragment shown = list(screen, FavoriteListFragment.class, -1, rows);
                if (shown != null && shown.getRowCount() >= 100) {
                    return shown;
                }
            }
            return null;
        });

        // The network drops, and the list is scrolled to its end: the next page fails, the first stays.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty(AppConfig.SERVER_PROPERTY, "http://localhost:" + closed);
        try {
            favourites.recyclerView.smoothScrollToPosition(favourites.getRowCount() - 1);
            until(() -> favourites.fileLoadTask.offset > 0
                    && favourites.fileLoadTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
            idle();
            assertTrue(favourites.getRowCount() >= 100);
        } finally {
            SignIn.server();
        }
    }
}
