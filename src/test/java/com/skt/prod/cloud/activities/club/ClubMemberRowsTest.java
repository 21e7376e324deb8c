package com.skt.prod.cloud.activities.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.skt.prod.cloud.model.ClubSendTicketData;
import com.skt.prod.cloud.model.ClubUserData;

import e.a.a.a.a.h.clubmember.SendTicketHolder;
import e.a.a.a.a.h.clubmember.UserHolder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The member screen's rows: only the leader gets the remove buttons, and the leader's own row hands the lead over. */
@RunWith(RobolectricTestRunner.class)
public class ClubMemberRowsTest {

    private static ClubUserData user(long id, boolean leader) {
        ClubUserData user = new ClubUserData();
        user.clubId = 31L;
        user.clubUserId = id;
        user.nickname = "user" + id;
        user.phoneNumber = "0100000000" + id;
        user.isLeader = leader;
        return user;
    }

    /** The rows bound for that viewer: the members, then one invitation. */
    private static List<RecyclerView.ViewHolder> rows(ClubMemberManageActivity manage, ClubUserData viewer, List<ClubUserData> users) {
        ClubSendTicketData ticket = new ClubSendTicketData();
        ticket.clubTicketId = 7L;
        ticket.phoneNumber = "01012341234";
        manage.adapter.setData(viewer, users, Arrays.asList(ticket));
        ArrayDeque<View> open = new ArrayDeque<>();
        open.add(manage.findViewById(android.R.id.content));
        RecyclerView list = null;
        while (list == null) {
            View next = open.poll();
            if (next instanceof RecyclerView) {
                list = (RecyclerView) next;
            }
            for (int i = 0; next instanceof ViewGroup && i < ((ViewGroup) next).getChildCount(); i++) {
                open.add(((ViewGroup) next).getChildAt(i));
            }
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildViewHolder(list.getChildAt(i)));
        }
        return rows;
    }

    @Test
    public void onlyTheLeaderMayRemoveAndTheLeadersOwnRowHandsTheLeadOver() {
        // created only: the lists are not loaded from a server here
        ClubMemberManageActivity manage = Robolectric.buildActivity(ClubMemberManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClubMemberManageActivity.class).putExtra("extra_club_id", 31L)).create().get();
        ClubUserData leader = user(1, true);
        ClubUserData member = user(2, false);

        // a member sees everyone and the invitation, without remove buttons; a tap does nothing
        List<RecyclerView.ViewHolder> seen = rows(manage, member, Arrays.asList(leader, member));
        assertEquals(3, seen.size());
        assertEquals(View.GONE, ((UserHolder) seen.get(0)).leaderIconView.getVisibility());
        assertEquals(View.GONE, ((UserHolder) seen.get(1)).leaderIconView.getVisibility());
        ((UserHolder) seen.get(1)).leaderIconView.performClick();
        assertFalse(manage.isFinishing());
        assertNull(shadowOf(manage).getNextStartedActivity());
        assertEquals(7L, ((SendTicketHolder) seen.get(2)).ticket.clubTicketId);

        // the leader's own row opens the hand-over screen for this club
        seen = rows(manage, leader, Arrays.asList(leader, member));
        assertEquals(View.VISIBLE, ((UserHolder) seen.get(1)).leaderIconView.getVisibility());
        ((UserHolder) seen.get(0)).leaderIconView.performClick();
        ShadowActivity.IntentForResult next = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals(ClubLeaderDelegateActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(ClubMemberManageActivity.REQUEST_DELEGATE, next.requestCode);
        assertEquals(31L, next.intent.getLongExtra("extra_club_id", -1L));
    }

    @Test
    public void aMemberWithoutANumberShowsTheirEmailAsTheContact() throws Exception {
        ClubMemberManageActivity manage = Robolectric.buildActivity(ClubMemberManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClubMemberManageActivity.class).putExtra("extra_club_id", 31L)).create().get();
        // one USER_LIST entry as the server sends it for a member who signed up by e-mail
        ClubUserData member = ClubUserData.fromJson(31L, new JSONObject(
                "{\"CLUB_USER_ID\":2,\"NICKNAME\":\"mina\",\"EMAIL\":\"mina@example.com\",\"MDN\":null,\"LEADER_YN\":\"N\"}"));

        UserHolder row = (UserHolder) rows(manage, user(1, true), Arrays.asList(member)).get(0);
        assertEquals("mina", row.nameText.getText().toString());
        assertEquals("mina@example.com", row.contactText.getText().toString());
    }
}
