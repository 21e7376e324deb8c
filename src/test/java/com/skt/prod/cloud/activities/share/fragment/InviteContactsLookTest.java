package com.skt.prod.cloud.activities.share.fragment;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.main.FileListLook;
import app.browse.main.ListScreens;
import app.contacts.picker.ContactItemViewHolder;
import app.phonedata.restore.HostContactsProvider;
import app.story.StoryHost;

import com.skt.prod.cloud.OnScreen;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.share.ShareFolderInviteActivity;
import com.skt.prod.cloud.activities.share.ShareFolderSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.State;

/** The invite's contact picker: a contact already invited looks off beside one that can be picked; "Add" reads only for a number. */
// a sandbox of its own: the app's singletons keep the first application of a sandbox
@Config(instrumentedPackages = "app.contacts.picker")
@RunWith(RobolectricTestRunner.class)
public class InviteContactsLookTest {

    private static final String INVITED = "01055556666";

    /** The picker's row of that contact, once it is listed. */
    private static ContactItemViewHolder row(RecyclerView list, String name) throws Exception {
        return SignIn.await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                if (holder instanceof ContactItemViewHolder && ((ContactItemViewHolder) holder).contactItem != null
                        && name.equals(((ContactItemViewHolder) holder).contactItem.name) && holder.itemView.isShown()) {
                    return (ContactItemViewHolder) holder;
                }
            }
            return null;
        });
    }

    /** Contrast of two text colours as drawn on white. */
    private static double apart(int a, int b) {
        return ColorUtils.calculateContrast(ColorUtils.compositeColors(a, Color.WHITE), ColorUtils.compositeColors(b, Color.WHITE));
    }

    @Test
    public void anInvitedContactLooksOffAndAddReadsOnlyForANumber() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("invite-looks");
        HostContactsProvider contacts = Robolectric.setupContentProvider(HostContactsProvider.class, ContactsContract.AUTHORITY);
        contacts.addContact("Mina", INVITED);
        contacts.addContact("Joon", "01033334444");
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        State.Node team = SharingFolderSettingFragmentTest.sharedFolder("invite-looks", "Looks");
        SharingFolderSettingFragmentTest.inviteMina(team, INVITED);

        // the folder's share settings → invite: Mina, invited already, can't be picked; Joon can
        ShareFolderSettingActivity settings = SharingFolderSettingFragmentTest.shareSettings(home, team).visible().get();
        View members = settings.getSupportFragmentManager().findFragmentById(R.id.fl_activity_base_app_compat_content).getView();
        View inviteRow = SignIn.await(() -> StoryHost.withText(members, settings.getString(R.string.share_invite_folder)));
        int[] at = new int[2];
        inviteRow.getLocationInWindow(at);
        FileListLook.touch(settings, at[0] + inviteRow.getWidth() / 2f, at[1] + inviteRow.getHeight() / 2f);
        ShareFolderInviteActivity invite = Robolectric.buildActivity(ShareFolderInviteActivity.class,
                SignIn.started(ShareFolderInviteActivity.class)).setup().visible().get();
        SignIn.await(() -> invite.inviteButton);
        RecyclerView list = invite.findViewById(R.id.rv_contact_list);
        ContactItemViewHolder mina = row(list, "Mina");
        ContactItemViewHolder joon = row(list, "Joon");
        ListScreens.idle();
        assertTrue(!mina.checkView.isEnabled() && joon.checkView.isEnabled() && mina.checkView.isShown());
        // Mina's check draws other than the one it would draw on and unticked, as Joon's does
        StateListDrawable check = (StateListDrawable) mina.checkView.getDrawable();
        assertNotSame(check.getStateDrawable(check.findStateDrawableIndex(new int[] {android.R.attr.state_enabled})), check.getCurrent());
        // Joon's name reads on white and his number on the list's ground; Mina's look plainly off beside them
        assertTrue(ColorUtils.calculateContrast(joon.nameText.getCurrentTextColor(), Color.WHITE) >= 4.5);
        OnScreen.assertReadable(joon.contactText, joon.contactText.getCurrentTextColor());
        assertTrue(apart(joon.nameText.getCurrentTextColor(), mina.nameText.getCurrentTextColor()) >= 3);
        assertTrue(apart(joon.contactText.getCurrentTextColor(), mina.contactText.getCurrentTextColor()) >= 2);

        // typed words that are no number: "Add" is off, and looks it; a number: it reads on white
        TextView add = invite.searchList.addButtonView;
        invite.searchEditText.setText("nobody");
        ListScreens.idle();
        assertTrue(add.isShown() && add.getWidth() > 0 && !add.isEnabled());
        int off = add.getCurrentTextColor();
        invite.searchEditText.setText("01077770000");
        ListScreens.idle();
        assertTrue(add.isShown() && add.isEnabled());
        assertTrue(ColorUtils.calculateContrast(add.getCurrentTextColor(), Color.WHITE) >= 4.5);
        assertTrue(apart(add.getCurrentTextColor(), off) >= 3);
    }
}
