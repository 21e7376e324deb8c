package com.skt.prod.cloud.activities.share.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.browse.main.FileListLook;
import app.share.api.ShareFolderApi;
import app.share.folder.list.ShareTabsFragment;
import app.share.folder.list.SharedFolderContentFragment;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.share.ShareContentActivity;
import com.skt.prod.cloud.activities.share.ShareFolderInviteActivity;
import com.skt.prod.cloud.activities.share.ShareFolderSettingActivity;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.ContactItem;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.share.ShareFolderUserData;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;
import server.State;

/** A shared folder's members, managed by its owner on the folder's share settings: a permission changed, a member removed, one invited. */
// Signed-in tests get a sandbox of their own: the app keeps singletons (CloudLaunchManager) made
// with the first application of a sandbox, which later sign-ins in that sandbox would share.
@Config(instrumentedPackages = "com.skt.prod.cloud.activities.share.fragment")
@RunWith(RobolectricTestRunner.class)
public class SharingFolderSettingFragmentTest {

    private static final String MEMBER = "01077778888";

    /** The folder's share settings, opened from its row in the Sharing screen's sending tab (option 10), set up. */
    static ActivityController<ShareFolderSettingActivity> shareSettings(HomeGMActivity home, State.Node folder) throws Exception {
        ShareContentActivity.startSendTab(home);
        ShareContentActivity screen = Robolectric.buildActivity(ShareContentActivity.class,
                SignIn.started(ShareContentActivity.class)).setup().get();
        SharedFolderContentFragment sending = SignIn.await(() -> {
            Object page = ((ShareTabsFragment) screen.getCurrentPageFragment()).getCurrentChildFragment();
            return page instanceof SharedFolderContentFragment && ((SharedFolderContentFragment) page).getRows().stream()
                    .anyMatch(row -> row.data.folderId == folder.id) ? (SharedFolderContentFragment) page : null;
        });
        sending.onFileAction(10, sending.getRows().stream().filter(row -> row.data.folderId == folder.id).findFirst().get().data);
        return Robolectric.buildActivity(ShareFolderSettingActivity.class, SignIn.started(ShareFolderSettingActivity.class)).setup();
    }

    /** A new folder named name in the owner's root, shared by them (signed in). */
    static State.Node sharedFolder(String owner, String name) throws Exception {
        State state = SignIn.server().state;
        State.Node folder;
        synchronized (state) {
            State.User user = state.userByLogin(owner);
            folder = state.newNode(user.diskId, state.disks.get(user.diskId).rootId, true, name);
        }
        assertEquals(0, new ShareFolderApi().shareFolder(FileData.createFolder(0, 0L, folder.id, folder.name)).result.code);
        return folder;
    }

    /** Mina, at the given number, invited to the shared folder by its owner (signed in). */
    static void inviteMina(State.Node folder, String number) throws Exception {
        assertEquals(0, new ShareFolderApi().invite(folder.id, Collections.singletonList(new ContactItem(ContactItem.Type.NORMAL, "Mina", number, true))).result.code);
    }

    private static void anotherPhone() {
        ((CloudPreferenceManager) CloudPreferenceManager.getInstance())
                .put(CloudPreferenceManager.PreferenceKey.USER_ID.toString(), -1L);
    }

    @Test
    public void ownerMakesAMemberAWriterAndRemovesThem() throws Exception {
        SignIn.asNewUser("keeper");
        State.Node team = sharedFolder("keeper", "Team");
        inviteMina(team, MEMBER);
        ShareFolderApi shares = new ShareFolderApi();

        // the invited user accepts on their phone
        anotherPhone();
        SignIn.asNewUser(MEMBER);
        assertEquals(0, shares.getShareTimeRange(shares.getReceivedShareTickets().getTickets().get(0).ticketId).result.code);

        // the owner, back on their phone, opens the folder's share settings from the sharing tab
        anotherPhone();
        HomeGMActivity home = SignIn.asNewUser("keeper");
        ShareFolderSettingActivity settings = shareSettings(home, team).get();
        SharingFolderSettingFragment members = (SharingFolderSettingFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.fl_activity_base_app_compat_content);
        SignIn.await(() -> members.getMemberList().size() == 1 ? true : null);
        RecyclerView list = (RecyclerView) members.getView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        SharingFolderSettingFragment.MemberViewHolder mina = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            mina = holder instanceof SharingFolderSettingFragment.MemberViewHolder ? (SharingFolderSettingFragment.MemberViewHolder) holder : mina;
        }
        assertFalse(mina.item.writable);

        mina.checkView.performClick();
        SignIn.await(() -> {
            List<ShareFolderUserData> users = shares.getShareUsers(team.id).getUsers();
            return users.size() == 1 && users.get(0).writable ? true : null;
        });

        mina.resetButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llBtnPositive).performClick();
        SignIn.await(() -> shares.getShareUsers(team.id).getUsers().isEmpty() ? true : null);
        SignIn.await(() -> members.getMemberList().isEmpty() ? true : null);
    }

    @Test
    public void theInviteRowSaysSoAndOpensTheInvite() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("invite-row");
        // contacts already allowed, so the tap opens the invite without asking
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        State.Node team = sharedFolder("invite-row", "Team");
        ShareFolderApi shares = new ShareFolderApi();

        // under "Members", the row that invites shows its word and icon; a tap opens the invite for the folder
        ShareFolderSettingActivity settings = shareSettings(home, team).visible().get();
        RecyclerView list = (RecyclerView) settings.getSupportFragmentManager().findFragmentById(R.id.fl_activity_base_app_compat_content).getView();
        String word = settings.getString(R.string.share_invite_folder);
        TextView row = SignIn.await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.tv_label_text);
                if (text != null && word.contentEquals(text.getText()) && text.isShown()) {
                    return text;
                }
            }
            return null;
        });
        assertNotNull(row.getCompoundDrawables()[0]);
        assertTrue(row.getHeight() >= row.getCompoundDrawables()[0].getIntrinsicHeight());
        int[] at = new int[2];
        row.getLocationInWindow(at);
        FileListLook.touch(settings, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f);
        ShareFolderInviteActivity invite = Robolectric.buildActivity(ShareFolderInviteActivity.class,
                SignIn.started(ShareFolderInviteActivity.class)).setup().get();

        // the invite sends the folder's invitation
        SignIn.await(() -> invite.inviteButton);
        invite.searchEditText.setText(MEMBER);
        invite.searchList.addButtonView.performClick();
        invite.inviteButton.findViewById(R.id.tv_view_actionbar_text_button).performClick();
        SignIn.await(() -> shares.getSendShareTickets(team.id).getTickets().size() == 1 ? true : null);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFailedReloadKeepsTheScreenThatListsAPendingInvite() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("pending");
        State.Node team = sharedFolder("pending", "Team");
        inviteMina(team, MEMBER);
        ShareFolderSettingActivity settings = shareSettings(home, team).get();
        SharingFolderSettingFragment members = (SharingFolderSettingFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.fl_activity_base_app_compat_content);
        SignIn.await(() -> members.getTicketList().size() == 1 ? true : null);

        // back from the invite screen, the reload fails: the pending invite stays listed, with a short toast
        Field calls = CloudServer.class.getDeclaredField("calls");
        calls.setAccessible(true);
        CloudServer.Rpc tickets = ((Map<String, CloudServer.Rpc>) calls.get(SignIn.server())).get("/csbox/share#share/GetSendShareTicketList");
        SignIn.server().rpc("/csbox/share", "share", "GetSendShareTicketList", call -> {
            throw new CloudServer.Fail(99999, "busy");
        });
        try {
            members.onActivityResult(1001, Activity.RESULT_OK, null);
            String failed = settings.getString(R.string.share_member_fail_status_desc_and);
            SignIn.await(() -> settings.isFinishing() || ShadowToast.showedCustomToast(failed, R.id.tv_view_common_toast) ? true : null);
            assertFalse(settings.isFinishing());
        } finally {
            SignIn.server().rpc("/csbox/share", "share", "GetSendShareTicketList", tickets);
        }
    }
}
