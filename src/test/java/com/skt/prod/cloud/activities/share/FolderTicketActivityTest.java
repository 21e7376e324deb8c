package com.skt.prod.cloud.activities.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.share.folder.holder.SharedFolderTicketViewHolder;
import app.share.folder.list.ShareTabsFragment;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.share.fragment.SharedFolderFragment;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.State;

/** A shared folder: its owner invites a phone number, and that user accepts the invitation from the share screen. */
// Signed-in tests get a sandbox of their own: the app keeps singletons (CloudLaunchManager) made
// with the first application of a sandbox, which later sign-ins in that sandbox would share.
@Config(instrumentedPackages = "app.share.folder.holder")
@RunWith(RobolectricTestRunner.class)
public class FolderTicketActivityTest {

    private static final String RECEIVER = "01055556666";

    /**
     * The "Shared folders" tab of the Sharing screen, once it lists more than minRows rows, laid out on a
     * phone's screen: its last row held by a holder of that type.
     */
    public static View sharedTabRow(ShareContentActivity shared, int minRows, Class<? extends RecyclerView.ViewHolder> holder) throws Exception {
        SharedFolderFragment received = SignIn.await(() -> {
            Object page = ((ShareTabsFragment) shared.getCurrentPageFragment()).getCurrentChildFragment();
            return page instanceof SharedFolderFragment && ((SharedFolderFragment) page).getRowCount() > minRows
                    ? (SharedFolderFragment) page : null;
        });
        RecyclerView list = received.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holder.isInstance(list.getChildViewHolder(list.getChildAt(i)))) {
                row = list.getChildAt(i);
            }
        }
        return row;
    }

    @Test
    public void folderIsSharedAndItsInvitationAccepted() throws Exception {
        HomeGMActivity ownerHome = SignIn.asNewUser("owner");
        State state = SignIn.server().state;
        State.User owner = state.userByLogin("owner");
        State.Node trip = state.newNode(owner.diskId, state.disks.get(owner.diskId).rootId, true, "Trip");

        // the invite screen, as "share folder" opens it for the folder
        FileData folder = FileData.createFolder(0, 0L, trip.id, trip.name);
        ShareFolderInviteActivity invite = Robolectric.buildActivity(ShareFolderInviteActivity.class,
                new Intent(ownerHome, ShareFolderInviteActivity.class).putExtra("extra_share_folder", folder)).setup().get();
        SignIn.await(() -> invite.inviteButton);
        invite.searchEditText.setText(RECEIVER);
        invite.searchList.addButtonView.performClick();
        invite.inviteButton.findViewById(R.id.tv_view_actionbar_text_button).performClick();
        SignIn.await(() -> invite.isFinishing() ? true : null);

        // the invited user signs in on their phone and opens the invitation from the shared tab
        ((CloudPreferenceManager) CloudPreferenceManager.getInstance())
                .put(CloudPreferenceManager.PreferenceKey.USER_ID.toString(), -1L);
        HomeGMActivity home = SignIn.asNewUser(RECEIVER);
        ShareContentActivity.startSharedTab(home);
        View ticketRow = sharedTabRow(Robolectric.buildActivity(ShareContentActivity.class,
                SignIn.started(ShareContentActivity.class)).setup().get(), 1, SharedFolderTicketViewHolder.class);
        assertEquals("Trip", ((android.widget.TextView) ticketRow.findViewById(R.id.tv_view_shared_folder_ticket_list_item_title))
                .getText().toString());
        ticketRow.performClick();

        FolderTicketActivity ticket = Robolectric.buildActivity(FolderTicketActivity.class,
                SignIn.started(FolderTicketActivity.class)).setup().get();
        View accept = ticket.findViewById(R.id.btn_activity_folder_ticket_accept);
        SignIn.await(() -> accept.isEnabled() && accept.getVisibility() == View.VISIBLE ? true : null);
        accept.performClick();
        Intent opened = SignIn.started(ShareContentActivity.class);
        assertEquals(trip.id, opened.getLongExtra("extra_folder_id", -1));
        assertTrue(ticket.isFinishing());
    }
}
