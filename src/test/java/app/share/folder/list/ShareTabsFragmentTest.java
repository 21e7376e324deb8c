package app.share.folder.list;

import static app.browse.main.ListScreens.idle;
import static app.browse.main.ListScreens.listWith;
import static app.browse.main.ListScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.base.activity.SelectableItem;
import app.browse.main.FileListFragment;
import app.browse.main.FileListLook;
import app.share.folder.holder.ShareFolderHolder;
import app.ui.secondstep.AppLockSettingTest;
import app.common.CollectionUtil;
import app.content.model.ShareLink;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.skt.prod.cloud.OtherUser;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.share.FolderTicketActivityTest;
import com.skt.prod.cloud.activities.share.LinkShareSettingActivity;
import com.skt.prod.cloud.activities.share.ShareContentActivity;
import com.skt.prod.cloud.model.GalleryMediaData;
import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/** Share links: one made from the gallery, then listed on the share screen's links tab and deleted there. */
// Signed-in tests get a sandbox of their own: the app keeps singletons (CloudLaunchManager) made
// with the first application of a sandbox, which later sign-ins in that sandbox would share.
@Config(instrumentedPackages = "app.share.folder.list")
@RunWith(RobolectricTestRunner.class)
public class ShareTabsFragmentTest {

    @Test
    public void linkMadeFromTheGalleryIsListedAndDeleted() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("linker");
        State state = SignIn.server().state;
        State.User user = state.userByLogin("linker");
        State.Node photo = state.newNode(user.diskId, state.disks.get(user.diskId).rootId, false, "beach.jpg");
        photo.data = new byte[] {1, 2, 3};

        // the gallery's item for that photo: its local row id is not the server's file id
        GalleryMediaData media = new GalleryMediaData();
        media.commonData.uniqueId = 5;
        media.serverData.serverFileId = photo.id;
        media.serverData.serverFileName = photo.name;
        List<MediaData> selected = new ArrayList<>();
        selected.add(media);
        CollectionUtil.shareMedia(home, selected, result -> { });

        LinkShareSettingActivity settings = Robolectric.buildActivity(LinkShareSettingActivity.class,
                SignIn.started(LinkShareSettingActivity.class)).setup().get();
        assertEquals(1, settings.fileDataList.size());
        assertEquals(photo.id, settings.fileDataList.get(0).fileId);
        settings.nextButton.findViewById(R.id.tv_view_actionbar_text_button).performClick();
        SignIn.await(() -> settings.shareDialog);

        ShareContentActivity.startMainTab(home);
        ShareContentActivity screen = Robolectric.buildActivity(ShareContentActivity.class,
                SignIn.started(ShareContentActivity.class)).setup().get();
        ShareTabsFragment tabs = (ShareTabsFragment) screen.getCurrentPageFragment();
        // The bar reads the screen's title.
        assertEquals(List.of(screen.getString(R.string.share_list_title)), FileListLook.barTitle(screen.getTActionBar()));
        ShareTabsFragment.ShareLinkListFragment links = SignIn.await(() -> {
            Fragment page = tabs.getCurrentChildFragment();
            return page instanceof ShareTabsFragment.ShareLinkListFragment
                    && ((ShareTabsFragment.ShareLinkListFragment) page).getRowCount() == 1
                    ? (ShareTabsFragment.ShareLinkListFragment) page : null;
        });
        ShareLink link = links.getRow(0).data;
        assertEquals("beach", link.title);
        assertTrue(link.url, link.url.startsWith("cloudapp://share_link/"));

        links.recyclerView.measure(0, 0);
        links.recyclerView.layout(0, 0, 1080, 1920);
        android.view.View row = links.recyclerView.getChildAt(0);
        assertEquals(link.url, ((TextView) row.findViewById(R.id.tv_link_address)).getText().toString());
        row.findViewById(R.id.btn_cancel_link).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llBtnPositive).performClick();

        SignIn.await(() -> links.getRowCount() == 0 ? true : null);
        // The empty tab says so.
        TextView none = SignIn.await(() -> links.getView().findViewById(R.id.tv_view_file_empty_title));
        until(() -> none.isShown() && none.getWidth() > 0 && none.getHeight() > 0);
        assertEquals(links.getString(R.string.share_link_not_exist_desc), none.getText().toString());

        // The Sharing tab, tapped: this user shares no folder, and the tab says so.
        AppLockSettingTest.tap(tabs.tabLayout.getChildAt(1));
        SharedFolderContentFragment sharing = SignIn.await(() -> {
            Fragment page = tabs.getCurrentChildFragment();
            View message = page instanceof SharedFolderContentFragment && page.getView() != null
                    ? page.getView().findViewById(R.id.tv_view_file_empty_title) : null;
            return message != null && message.isShown() && ((SharedFolderContentFragment) page).overlayFrame.getAlpha() == 1f
                    ? (SharedFolderContentFragment) page : null;
        });
        TextView message = sharing.getView().findViewById(R.id.tv_view_file_empty_title);
        assertEquals(sharing.getString(R.string.share_folder_sharing_not_exist_desc), message.getText().toString());
        assertTrue(message.getWidth() > 0 && message.getHeight() > 0);
    }

    @Test
    @Config(qualifiers = "h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // frames are drawn
    public void aPullOnTheSharingTabAndOnASharedFolderEndsItsSpinner() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("lists-spin");
        State state = SignIn.server().state;
        OtherUser me = new OtherUser(state.userByLogin("lists-spin"));
        OtherUser friend = new OtherUser("lists-spin-friend");
        State.Node mine;
        State.Node trip;
        synchronized (state) {
            mine = state.newNode(me.user.diskId, state.disks.get(me.user.diskId).rootId, true, "Mine");
            trip = state.newNode(friend.user.diskId, state.disks.get(friend.user.diskId).rootId, true, "Trip");
            state.newNode(friend.user.diskId, trip.id, false, "plan.txt").data = new byte[] {1};
        }
        share(me, mine.id, "lists-spin-friend");
        share(friend, trip.id, "lists-spin");
        JsonObject key = new JsonObject();
        key.add("SHARE_TICKET_KEY", me.call("share", "GetRecvShareTicketList", new JsonObject())
                .getAsJsonArray("TICKET_LIST").get(0).getAsJsonObject().get("SHARE_TICKET_KEY"));
        me.call("share", "AcceptShareTicketByKey", key);

        // The Sharing tab lists the folder this user shares: a pull reloads it, and its spinner goes.
        ShareContentActivity.startSendTab(home);
        ShareContentActivity sending = Robolectric.buildActivity(ShareContentActivity.class,
                SignIn.started(ShareContentActivity.class)).setup().get();
        FileListFragment sharing = SignIn.await(() -> listWith(sending, SharedFolderContentFragment.class, -1, "Mine"));
        pullAndSettle(sending, sharing);

        // The Shared tab, and a received folder opened from its row there: the same.
        ShareContentActivity.startSharedTab(home);
        ShareContentActivity shared = Robolectric.buildActivity(ShareContentActivity.class,
                SignIn.started(ShareContentActivity.class)).setup().get();
        FolderTicketActivityTest.sharedTabRow(shared, 0, ShareFolderHolder.class);
        pullAndSettle(shared, (FileListFragment) ((ShareTabsFragment) shared.getCurrentPageFragment()).getCurrentChildFragment());
        View row = FolderTicketActivityTest.sharedTabRow(shared, 0, ShareFolderHolder.class);
        idle();
        row.performClick();
        FileListFragment folder = SignIn.await(() -> listWith(shared, SharedFolderFileFragment.class, trip.id, "plan.txt"));
        pullAndSettle(shared, folder);
    }

    /** The owner shares that folder of theirs with the login, who may write. */
    private static void share(OtherUser owner, long folderId, String login) throws Exception {
        JsonObject invitee = new JsonObject();
        invitee.addProperty("MDN", login);
        invitee.addProperty("EMAIL", "");
        invitee.addProperty("NICKNAME", login);
        invitee.addProperty("PERMISSION", 1);
        JsonArray users = new JsonArray();
        users.add(invitee);
        JsonObject ticket = new JsonObject();
        ticket.addProperty("FOLDER_ID", folderId);
        ticket.add("USER_LIST", users);
        owner.call("share", "CreateShareTicket", ticket);
    }

    /** A finger's pull down the list: its spinner turns, then goes once the rows are reloaded. */
    private static void pullAndSettle(ShareContentActivity screen, FileListFragment list) throws Exception {
        FileListLook.frame(screen);
        FileListLook.pull(screen, list);
        assertTrue(list.isRefreshing());
        until(() -> {
            FileListLook.frame(screen);
            return !list.isRefreshing();
        });
    }
}
