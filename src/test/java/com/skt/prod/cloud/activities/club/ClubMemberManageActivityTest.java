package com.skt.prod.cloud.activities.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.main.FileListLook;
import app.browse.main.ListScreens;
import app.ui.secondstep.AppLockSettingTest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.skt.prod.cloud.OnScreen;
import com.skt.prod.cloud.OtherUser;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.view.setting.SettingItemView;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.ClubJoinedClubData;
import com.skt.prod.cloud.model.ClubSendTicketData;

import e.a.a.a.a.h.clubmember.DelegatableUserHolder;
import e.a.a.a.a.h.clubmember.SendTicketHolder;
import e.a.a.a.a.h.clubmember.UserHolder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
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

    /** The rows of a list on the screen, as its window lays them out. */
    private static List<RecyclerView.ViewHolder> shownRows(Activity screen) {
        ListScreens.idle();
        ArrayDeque<View> open = new ArrayDeque<>();
        open.add(screen.findViewById(android.R.id.content));
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        while (!open.isEmpty()) {
            View next = open.poll();
            for (int i = 0; next instanceof ViewGroup && i < ((ViewGroup) next).getChildCount(); i++) {
                View child = ((ViewGroup) next).getChildAt(i);
                if (next instanceof RecyclerView && child.isShown()) {
                    rows.add(((RecyclerView) next).getChildViewHolder(child));
                }
                open.add(child);
            }
        }
        return rows;
    }

    /** The view as the window draws it. */
    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The first opaque colour drawn behind the view: its own ground or its parents'. */
    private static int groundOf(View view) {
        for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.getBackground() instanceof ColorDrawable && Color.alpha(((ColorDrawable) at.getBackground()).getColor()) == 255) {
                return ((ColorDrawable) at.getBackground()).getColor();
            }
        }
        throw new AssertionError("no ground under " + view);
    }

    /**
     * A club of ours with two members who accepted and one invitation open: its settings rows are
     * titled; in member management the leader's row is marked, its hand-over icon is unlike the
     * remove icons and the members' numbers read on the list; on the hand-over screen the title
     * shows whole, the chosen member looks chosen and the numbers under the names read on the list.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the icons are drawn
    public void theLeaderIsMarkedAndHandsTheLeadOverFromTitledSettings() throws Exception {
        String[] numbers = {"01033330001", "01033330002", "01033330003"};
        HomeGMActivity home = SignIn.asNewUser("hand-over");
        OtherUser me = new OtherUser(SignIn.server().state.userByLogin("hand-over"));
        JsonObject club = new JsonObject();
        club.addProperty("TITLE", "relay");
        JsonObject invite = new JsonObject();
        invite.add("CLUB_ID", me.call("club", "CreateClub", club).get("CLUB_ID"));
        invite.add("USER_LIST", new JsonArray());
        for (String number : numbers) {
            JsonObject person = new JsonObject();
            person.addProperty("MDN", number);
            invite.getAsJsonArray("USER_LIST").add(person);
        }
        me.call("club", "CreateClubTicket", invite);
        for (int i = 0; i < 2; i++) {
            OtherUser member = new OtherUser(numbers[i]);
            JsonObject ticket = member.call("club", "GetRecvClubTicketList", new JsonObject()).getAsJsonArray("TICKET_LIST").get(0).getAsJsonObject();
            JsonObject accept = new JsonObject();
            accept.add("CLUB_TICKET_ID", ticket.get("CLUB_TICKET_ID"));
            member.call("club", "AcceptClubTicket", accept);
        }

        // the club's settings, from its gear: each row shows its title
        ClubLauncherActivity.start(home, null);
        Robolectric.buildActivity(ClubLauncherActivity.class, SignIn.started(ClubLauncherActivity.class)).setup();
        ClubMainActivity main = Robolectric.buildActivity(ClubMainActivity.class, SignIn.started(ClubMainActivity.class)).setup().get();
        AppLockSettingTest.tap(main.getTActionBar().rightButtonContainer.getChildAt(0));
        ClubSettingActivity settings = Robolectric.buildActivity(ClubSettingActivity.class, SignIn.started(ClubSettingActivity.class)).setup().get();
        SignIn.await(() -> settings.rootView.getVisibility() == View.VISIBLE ? true : null);
        int[] rows = {R.id.siv_fragment_club_setting_my_content, R.id.siv_fragment_club_setting_delegate_leader, R.id.siv_fragment_club_setting_withdraw,
                R.id.siv_fragment_club_setting_member_management, R.id.siv_fragment_club_setting_edit, R.id.siv_fragment_club_setting_delete};
        int[] titles = {R.string.club_share_file, R.string.club_delegate_leader, R.string.share_folder_exit,
                R.string.torvo_club_member_manage_title, R.string.club_edit, R.string.common_delete};
        for (int i = 0; i < rows.length; i++) {
            TextView title = ((SettingItemView) settings.findViewById(rows[i])).viewHolder.titleView;
            assertTrue(title.isShown() && title.getWidth() > 0);
            assertEquals(settings.getString(titles[i]), title.getText().toString());
        }

        // member management: the leader's row alone is marked, and its hand-over icon is unlike the remove icons
        AppLockSettingTest.tap(settings.findViewById(R.id.siv_fragment_club_setting_member_management));
        ClubMemberManageActivity manage = Robolectric.buildActivity(ClubMemberManageActivity.class,
                SignIn.started(ClubMemberManageActivity.class)).setup().get();
        SignIn.await(() -> manage.adapter.users.size() == 3 && manage.adapter.tickets.size() == 1 ? true : null);
        UserHolder leader = null;
        List<Bitmap> removeIcons = new ArrayList<>();
        for (RecyclerView.ViewHolder row : shownRows(manage)) {
            if (row instanceof UserHolder) {
                UserHolder user = (UserHolder) row;
                assertEquals(user.user.isLeader, user.itemView.findViewById(R.id.iv_leader).isShown());
                assertTrue(user.leaderIconView.isShown());
                if (user.user.isLeader) {
                    leader = user;
                } else {
                    removeIcons.add(drawn(user.leaderIconView));
                    OnScreen.assertReadable(user.contactText, user.contactText.getCurrentTextColor());
                }
            }
        }
        assertEquals(2, removeIcons.size());
        assertTrue(removeIcons.get(0).sameAs(removeIcons.get(1)));
        assertFalse(drawn(leader.leaderIconView).sameAs(removeIcons.get(0)));

        // the hand-over screen: its title whole beside Complete; a tap chooses a member, who alone looks chosen
        AppLockSettingTest.tap(leader.leaderIconView);
        ClubLeaderDelegateActivity delegate = Robolectric.buildActivity(ClubLeaderDelegateActivity.class,
                SignIn.started(ClubLeaderDelegateActivity.class)).setup().get();
        SignIn.await(() -> delegate.adapter.getItemCount() == 2 ? true : null);
        assertEquals(List.of(delegate.getString(R.string.club_delegate_leader_title)), FileListLook.barTitle(delegate.getTActionBar()));
        List<RecyclerView.ViewHolder> candidates = shownRows(delegate);
        assertEquals(2, candidates.size());
        Bitmap unchosen = drawn(((DelegatableUserHolder) candidates.get(0)).checkView);
        AppLockSettingTest.tap(candidates.get(1).itemView);
        assertTrue(delegate.saveButton.isEnabled());
        candidates = shownRows(delegate);
        DelegatableUserHolder other = (DelegatableUserHolder) candidates.get(0);
        DelegatableUserHolder chosen = (DelegatableUserHolder) candidates.get(1);
        assertTrue(drawn(other.checkView).sameAs(unchosen));
        assertFalse(drawn(chosen.checkView).sameAs(unchosen));
        for (RecyclerView.ViewHolder row : candidates) {
            TextView number = ((DelegatableUserHolder) row).contactText;
            assertTrue(number.isShown() && number.getText().toString().startsWith("0103333000"));
            double contrast = ColorUtils.calculateContrast(number.getCurrentTextColor(), groundOf(number));
            assertTrue("the number reads " + contrast, contrast >= 4.5);
        }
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
