package com.skt.prod.cloud.activities.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.ClubJoinedClubData;
import com.skt.prod.cloud.model.ClubSendTicketData;

import e.a.a.a.a.h.clubmember.SendTicketHolder;
import e.a.a.a.a.h.clubmember.UserHolder;

import java.util.ArrayDeque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import server.State;

/**
 * A club from its creation: the leader creates it, invites two phone numbers from the member screen,
 * one invited user accepts from their club screen, and the leader removes that member and cancels the
 * other invitation.
 */
// A sandbox of its own: the app keeps singletons made with the first application of a sandbox.
@Config(instrumentedPackages = "com.skt.prod.cloud.activities.club")
@RunWith(RobolectricTestRunner.class)
public class ClubMemberManageActivityTest {

    private static final String MEMBER = "01077778888";
    private static final String OTHER = "01099990000";

    /** The app's stored session becomes that user's, as after their sign-in on this phone. */
    private static void actAs(State.User user) {
        CloudPreferenceManager preferences = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
        preferences.put(CloudPreferenceManager.PreferenceKey.USER_ID.toString(), user.id);
        preferences.put(CloudPreferenceManager.PreferenceKey.ACCESS_TOKEN.toString(), user.token);
    }

    private static void click(View button) {
        button.findViewById(R.id.tv_view_actionbar_text_button).performClick();
    }

    /** The member screen's list (the screen's only content). */
    private static RecyclerView rowsOf(ClubMemberManageActivity manage) {
        ArrayDeque<View> open = new ArrayDeque<>();
        open.add(manage.findViewById(android.R.id.content));
        while (!open.isEmpty()) {
            View next = open.poll();
            if (next instanceof RecyclerView && ((RecyclerView) next).getAdapter() == manage.adapter) {
                return laidOut((RecyclerView) next);
            }
            for (int i = 0; next instanceof ViewGroup && i < ((ViewGroup) next).getChildCount(); i++) {
                open.add(((ViewGroup) next).getChildAt(i));
            }
        }
        throw new AssertionError("no member list");
    }

    /** The text of the first filled text field in the view, or null. */
    private static String nameOf(View view) {
        if (view instanceof EditText) {
            return ((EditText) view).length() > 0 ? ((EditText) view).getText().toString() : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String name = nameOf(((ViewGroup) view).getChildAt(i));
            if (name != null) {
                return name;
            }
        }
        return null;
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void clubIsCreatedAMemberInvitedAcceptedAndRemovedAndAnInvitationCancelled() throws Exception {
        // the invited user has an account already; then the leader signs in on this phone
        SignIn.asNewUser(MEMBER);
        ((CloudPreferenceManager) CloudPreferenceManager.getInstance())
                .put(CloudPreferenceManager.PreferenceKey.USER_ID.toString(), -1L);
        HomeGMActivity home = SignIn.asNewUser("leader");
        State state = SignIn.server().state;
        State.User leader = state.userByLogin("leader");
        State.User member = state.userByLogin(MEMBER);

        // no club yet: the launcher leads to creation, where the leader names the club
        ClubLauncherActivity.start(home, null);
        Robolectric.buildActivity(ClubLauncherActivity.class, SignIn.started(ClubLauncherActivity.class)).setup();
        ClubCreateActivity create = Robolectric.buildActivity(ClubCreateActivity.class,
                SignIn.started(ClubCreateActivity.class)).setup().get();
        create.coverView.clubNameEditText.getEditText().setText("가족 앨범");
        click(create.createButton);
        Intent opened = SignIn.started(ClubMainActivity.class);
        ClubJoinedClubData club = opened.getParcelableExtra("extra_joined_club_data");
        assertEquals("가족 앨범", club.title);
        assertTrue(club.leader);

        // the member screen, from the club's settings
        ClubMainActivity main = Robolectric.buildActivity(ClubMainActivity.class, opened).setup().get();
        main.getTActionBar().rightButtonContainer.getChildAt(0).performClick();
        ClubSettingActivity settings = Robolectric.buildActivity(ClubSettingActivity.class,
                SignIn.started(ClubSettingActivity.class)).setup().get();
        SignIn.await(() -> settings.rootView.getVisibility() == View.VISIBLE ? true : null);
        settings.findViewById(R.id.siv_fragment_club_setting_member_management).performClick();
        ClubMemberManageActivity manage = Robolectric.buildActivity(ClubMemberManageActivity.class,
                SignIn.started(ClubMemberManageActivity.class)).setup().get();
        SignIn.await(() -> manage.adapter.users.size() == 1 ? true : null);

        // two numbers invited from the invite screen
        manage.getTActionBar().rightButtonContainer.getChildAt(0).findViewById(R.id.tv_view_actionbar_text_button).performClick();
        ShadowActivity.IntentForResult inviteStart = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals(ClubMemberInviteActivity.class.getName(), inviteStart.intent.getComponent().getClassName());
        ClubMemberInviteActivity invite = Robolectric.buildActivity(ClubMemberInviteActivity.class, inviteStart.intent).setup().get();
        SignIn.await(() -> invite.selector.selectionLimit == 10 ? true : null);   // the members and invitations are loaded
        for (String number : new String[] {MEMBER, OTHER}) {
            invite.searchEditText.setText(number);
            invite.searchList.addButtonView.performClick();
        }
        assertEquals(2, invite.selector.selectedContacts.size());
        click(invite.inviteButton);
        SignIn.await(() -> invite.isFinishing() ? true : null);
        shadowOf(manage).receiveResult(inviteStart.intent, shadowOf(invite).getResultCode(), null);
        SignIn.await(() -> manage.adapter.tickets.size() == 2 ? true : null);

        // the invited user, on their phone, accepts from their club screen
        actAs(member);
        ClubCreateActivity invited = Robolectric.buildActivity(ClubCreateActivity.class,
                new Intent(home, ClubCreateActivity.class)).setup().get();
        RecyclerView invitations = SignIn.await(() -> invited.inviteAdapter.getItemCount() == 1 ? invited.inviteList : null);
        assertEquals("가족 앨범", invited.inviteAdapter.invites.get(0).title);
        laidOut(invitations).getChildAt(0).findViewById(R.id.btn_accept).performClick();
        Intent profile = SignIn.started(ClubUserProfileEditActivity.class);
        assertEquals(club.clubId, profile.getLongExtra("extra_club_id", -1L));
        ClubUserProfileEditActivity profileScreen = Robolectric.buildActivity(ClubUserProfileEditActivity.class, profile).setup().get();
        SignIn.await(() -> nameOf(profileScreen.getWindow().getDecorView()));   // their name, without a picture
        assertFalse(profileScreen.isFinishing());

        // back with the leader: the member is removed and the other invitation cancelled
        actAs(leader);
        manage.loadMembers();
        SignIn.await(() -> manage.adapter.users.size() == 2 && manage.adapter.tickets.size() == 1 ? true : null);
        RecyclerView rows = rowsOf(manage);
        for (int i = 0; i < rows.getChildCount(); i++) {
            RecyclerView.ViewHolder row = rows.getChildViewHolder(rows.getChildAt(i));
            if (row instanceof UserHolder && !((UserHolder) row).user.isLeader) {
                ((UserHolder) row).leaderIconView.performClick();
            }
        }
        SignIn.await(() -> manage.adapter.users.size() == 1 ? true : null);
        ClubSendTicketData left = manage.adapter.tickets.get(0);
        assertEquals(OTHER, left.phoneNumber);
        rows = rowsOf(manage);
        for (int i = 0; i < rows.getChildCount(); i++) {
            RecyclerView.ViewHolder row = rows.getChildViewHolder(rows.getChildAt(i));
            if (row instanceof SendTicketHolder) {
                ((SendTicketHolder) row).resetButton.performClick();
            }
        }
        SignIn.await(() -> manage.adapter.tickets.isEmpty() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
        assertTrue(manage.adapter.users.get(0).isLeader);
    }
}
