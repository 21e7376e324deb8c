package com.skt.prod.cloud.activities.club;

import static app.browse.main.ListScreens.idle;
import static app.browse.main.ListScreens.list;
import static app.browse.main.ListScreens.row;
import static app.browse.main.ListScreens.tapMenu;
import static app.browse.main.ListScreens.tapOption;
import static app.browse.main.ListScreens.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.browse.main.FileListFragment;
import app.fileoption.PopupMenuView;
import app.gallery.thumbnail.ThumbnailContainer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.skt.prod.cloud.OtherUser;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.State;

/** "Add to club" (16) in a file's share sheet, and "copy to my cloud" (28) in the club's selection. */
// A sandbox of its own: the app keeps singletons made with the first application of a sandbox.
@Config(instrumentedPackages = "e.a.a.a.a.h.clubselect")
@RunWith(RobolectricTestRunner.class)
public class ClubHeaderOptionsTest {

    @Test
    public void myFileIsAddedToTheClubAndAMembersPhotoCopiedIntoMyCloud() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("club-saver");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("club-saver").diskId);
        OtherUser friend = new OtherUser("club-friend");
        State.Node lake;
        synchronized (state) {
            state.newNode(disk.id, disk.rootId, false, "sea.jpg").data = new byte[] {1, 2, 3};
            lake = state.newNode(friend.user.diskId, state.disks.get(friend.user.diskId).rootId, false, "lake.jpg");
            lake.data = new byte[] {4, 5, 6, 7};
        }
        // the friend's club, which the user joins and where the friend put a photo
        JsonObject club = new JsonObject();
        club.addProperty("TITLE", "friends");
        long clubId = friend.call("club", "CreateClub", club).get("CLUB_ID").getAsLong();
        JsonObject invitee = new JsonObject();
        invitee.addProperty("MDN", "club-saver");
        invitee.addProperty("EMAIL", "");
        invitee.addProperty("NICKNAME", "saver");
        club.addProperty("CLUB_ID", clubId);
        club.add("USER_LIST", new JsonArray());
        club.getAsJsonArray("USER_LIST").add(invitee);
        friend.call("club", "CreateClubTicket", club);
        OtherUser me = new OtherUser(state.userByLogin("club-saver"));
        JsonObject accept = new JsonObject();
        accept.add("CLUB_TICKET_ID", me.call("club", "GetRecvClubTicketList", new JsonObject())
                .getAsJsonArray("TICKET_LIST").get(0).getAsJsonObject().get("CLUB_TICKET_ID"));
        me.call("club", "AcceptClubTicket", accept);
        JsonObject file = new JsonObject();
        file.addProperty("FILE_ID", lake.id);
        club.add("FILE_LIST", new JsonArray());
        club.getAsJsonArray("FILE_LIST").add(file);
        friend.call("club", "UploadClubContent", club);

        // Files tab: a long press on sea.jpg → share → "add to club" → the club screen adds it
        idle();
        home.findViewById(R.id.folder).performClick();
        SignIn.await(() -> list(home, FileListFragment.class, disk.rootId, 1)).onRefresh();
        FileListFragment root = SignIn.await(() -> list(home, FileListFragment.class, disk.rootId, 2));
        idle();
        row(root, "sea.jpg").performLongClick();
        idle();
        tapMenu(root, 1);
        tapOption(16);
        Robolectric.buildActivity(ClubLauncherActivity.class, SignIn.started(ClubLauncherActivity.class)).setup();
        ClubMainActivity main = Robolectric.buildActivity(ClubMainActivity.class, SignIn.started(ClubMainActivity.class)).setup().get();
        TorvoTroView grid = SignIn.await(() -> main.torvoTro != null && main.torvoTro.getMediaCount() == 2 ? main.torvoTro : null);
        JsonObject contents = new JsonObject();
        contents.addProperty("CLUB_ID", clubId);
        assertEquals(2, friend.call("club", "GetClubContentList", contents).getAsJsonArray("CLUB_CONTENT_LIST").size());

        // the club: select → the friend's lake.jpg → "copy to my cloud" → the root folder is confirmed
        idle();
        main.selectButton.performClick();
        ThumbnailContainer cell = SignIn.await(() -> {
            for (int i = 0; i < grid.visibleThumbnails.size(); i++) {
                ThumbnailContainer c = grid.visibleThumbnails.valueAt(i);
                if (c.getThumbnailSlot() != null && c.getThumbnailSlot().media != null
                        && "lake.jpg".equals(c.getThumbnailSlot().media.getFileName())) {
                    return c;
                }
            }
            return null;
        });
        grid.onCellClicked(cell);
        idle();
        ((PopupMenuView) main.mediaAdapter.current).popupView.findViewById(28).performClick();
        idle();
        SignIn.pickRootFolder(main);
        until(() -> state.child(disk.rootId, "lake.jpg", false) != null);
        assertArrayEquals(lake.data, state.child(disk.rootId, "lake.jpg", false).data);
    }
}
