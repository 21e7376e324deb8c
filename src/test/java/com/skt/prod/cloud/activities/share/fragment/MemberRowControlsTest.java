package com.skt.prod.cloud.activities.share.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.share.api.ShareFolderApi;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.share.ShareFolderSettingActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** A pending invitation's row on a shared folder's settings shows its role switch and reinvite button, and both work. */
// Signed-in tests get a sandbox of their own: the app keeps singletons made with the first
// application of a sandbox, which later sign-ins in that sandbox would share.
@Config(instrumentedPackages = "com.skt.prod.cloud.activities.share.fragment")
@RunWith(RobolectricTestRunner.class)
public class MemberRowControlsTest {

    private static void shown(ImageView control) {
        assertTrue(control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
        assertNotNull(control.getDrawable());
    }

    @Test
    public void invitationRowChangesRoleAndReinvites() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("inviter");
        State.Node team = SharingFolderSettingFragmentTest.sharedFolder("inviter", "Team");
        SharingFolderSettingFragmentTest.inviteMina(team, "01055556666");
        ShareFolderApi shares = new ShareFolderApi();

        // the folder's share settings, from the sharing tab
        ShareFolderSettingActivity settings = SharingFolderSettingFragmentTest.shareSettings(home, team).visible().get();
        SharingFolderSettingFragment members = (SharingFolderSettingFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.fl_activity_base_app_compat_content);
        RecyclerView list = (RecyclerView) members.getView();
        SharingFolderSettingFragment.TicketViewHolder mina = SignIn.await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                if (holder instanceof SharingFolderSettingFragment.TicketViewHolder && holder.itemView.getHeight() > 0) {
                    return (SharingFolderSettingFragment.TicketViewHolder) holder;
                }
            }
            return null;
        });

        // the role switch makes the invited person a writer
        shown(mina.checkView);
        mina.checkView.performClick();
        SignIn.await(() -> shares.getSendShareTickets(team.id).getTickets().get(0).writable ? true : null);

        // reinvite sends the invitation again (a second one within 10 s is refused)
        shown(mina.reinviteButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        mina.reinviteButton.performClick();
        String sent = settings.getString(R.string.share_reinvite_member_format_and).replace("%1$s", "Mina");
        SignIn.await(() -> ShadowToast.showedCustomToast(sent, R.id.tv_view_common_toast) ? true : null);
    }
}
