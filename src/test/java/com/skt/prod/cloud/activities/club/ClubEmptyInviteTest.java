package com.skt.prod.cloud.activities.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.club.api.ClubServiceImpl;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A club with nothing in it shows its invite button, which opens the member screen on inviting. */
// A sandbox of its own: the app keeps singletons made with the first application of a sandbox.
@Config(instrumentedPackages = "e.a.a.a.a.clubhandlers")
@RunWith(RobolectricTestRunner.class)
public class ClubEmptyInviteTest {

    @Test
    public void emptyClubInvitesMembers() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("club-host");
        new ClubServiceImpl().searchClub("산책", 0);   // the user's club

        ClubLauncherActivity.start(home, null);
        Robolectric.buildActivity(ClubLauncherActivity.class, SignIn.started(ClubLauncherActivity.class)).setup();
        ClubMainActivity main = Robolectric.buildActivity(ClubMainActivity.class,
                SignIn.started(ClubMainActivity.class)).setup().visible().get();
        View invite = SignIn.await(() -> main.emptyView.getParent() != null && main.emptyView.getHeight() > 0
                ? main.emptyView.findViewById(R.id.tv_invite_member) : null);
        assertTrue(invite.isShown() && invite.getHeight() > 0);
        assertEquals(main.getString(R.string.club_invite), ((TextView) invite).getText().toString());

        invite.performClick();
        Intent members = SignIn.started(ClubMemberManageActivity.class);
        assertEquals(main.clubData.clubId, members.getLongExtra("extra_club_id", -1));
    }
}
