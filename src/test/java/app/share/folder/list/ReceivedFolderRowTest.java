package app.share.folder.list;

import static app.browse.main.ListScreens.idle;
import static app.browse.main.ListScreens.listWith;
import static app.browse.main.ListScreens.tapPlus;
import static app.browse.main.ListScreens.until;

import android.view.View;

import app.browse.main.FileListFragment;
import app.browse.main.PlusAlbumUploadTest;
import app.gallery.main.GalleryScreen;
import app.share.folder.holder.ShareFolderHolder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.skt.prod.cloud.OtherUser;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.share.FolderTicketActivityTest;
import com.skt.prod.cloud.activities.share.ShareContentActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.State;

/** A folder another person shared, once accepted, opens from its row in the "Shared folders" tab and lists its files; a member who may write uploads a photo into it through its "+". */
@Config(instrumentedPackages = "app.share.folder.holder")
@RunWith(RobolectricTestRunner.class)
public class ReceivedFolderRowTest {

    @Test
    public void aReceivedFolderOpensFromItsRowAndAWritersPlusUploadsIntoIt() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("folder-receiver");
        State state = SignIn.server().state;
        OtherUser owner = new OtherUser("folder-owner");
        State.Node trip;
        synchronized (state) {
            trip = state.newNode(owner.user.diskId, state.disks.get(owner.user.diskId).rootId, true, "Trip");
            state.newNode(owner.user.diskId, trip.id, false, "plan.txt").data = new byte[] {1, 2};
        }
        // the owner invites the receiver, who accepts on their phone
        JsonObject invitee = new JsonObject();
        invitee.addProperty("MDN", "folder-receiver");
        invitee.addProperty("EMAIL", "");
        invitee.addProperty("NICKNAME", "receiver");
        invitee.addProperty("PERMISSION", 1);
        JsonArray users = new JsonArray();
        users.add(invitee);
        JsonObject ticket = new JsonObject();
        ticket.addProperty("FOLDER_ID", trip.id);
        ticket.add("USER_LIST", users);
        owner.call("share", "CreateShareTicket", ticket);
        OtherUser receiver = new OtherUser(state.userByLogin("folder-receiver"));
        JsonObject key = new JsonObject();
        key.add("SHARE_TICKET_KEY", receiver.call("share", "GetRecvShareTicketList", new JsonObject())
                .getAsJsonArray("TICKET_LIST").get(0).getAsJsonObject().get("SHARE_TICKET_KEY"));
        receiver.call("share", "AcceptShareTicketByKey", key);

        File photo = GalleryScreen.phone().addPicture("harbour.jpg", 64, 48, 0x3366cc, 1_700_000_000_000L);
        GalleryScreen.scan();

        // the "Shared folders" tab lists it; a tap on its row opens it
        ShareContentActivity.startSharedTab(home);
        ShareContentActivity shared = Robolectric.buildActivity(ShareContentActivity.class,
                SignIn.started(ShareContentActivity.class)).setup().get();
        View folderRow = FolderTicketActivityTest.sharedTabRow(shared, 0, ShareFolderHolder.class);
        idle();
        folderRow.performClick();
        FileListFragment list = SignIn.await(() -> listWith(shared, FileListFragment.class, -1, "plan.txt"));

        // the member may write: "+" → Photos and videos, and the phone's photo goes into the folder
        tapPlus(list, R.string.common_media);
        PlusAlbumUploadTest.pickFromAlbum(shared, "harbour.jpg");
        until(() -> state.child(trip.id, "harbour.jpg", false) != null && state.child(trip.id, "harbour.jpg", false).size() == photo.length());
    }
}
