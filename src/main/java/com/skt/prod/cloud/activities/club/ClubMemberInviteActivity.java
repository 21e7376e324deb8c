/*
 * Lets the user pick contacts and invite them to one club, whose id comes in as an intent extra.
 * On creation it starts LoadInviteInfoTask, which fills the picker's duplicate sets, selection
 * limit and currentUser. The invite button stays disabled until the base picker reports a
 * non-empty selection through onContactsChanged. Pressing it queues ClubInviteTask, which sends
 * the current contacts list in the background behind a blocking dialog. The screen finishes with
 * RESULT_OK on success, or with result 2 if the dialog is cancelled. Both tasks are grouped under
 * this activity in TaskRegistry.
 */
package com.skt.prod.cloud.activities.club;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.ClubUserData;
import com.skt.prod.cloud.model.ContactItem;

import app.api.request.OperationResult;
import app.club.api.ClubService;
import app.club.api.ClubServiceImpl;
import app.contact.ContactListActivity;
import app.base.AppContext;
import app.di.activities.AppComponent;
import app.net.task.ApiResult;
import app.startup.BaseCloudApplication;
import app.toast.CloudToast;
import app.util.ResultTask;
import app.util2.ValidatorUtil;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;

import java.util.ArrayList;
import java.util.List;


public class ClubMemberInviteActivity extends ContactListActivity {
    /**
     * Service used for the contact source and the invite call; LoadInviteInfoTask reads it too.
     */
    public ClubService clubRepository;

    /**
     * Set from the intent in onCreate; any value of 0 or less, including the -1 default for a
     * missing extra, closes the screen.
     */
    public long clubId;
    /**
     * Latest selection from the picker; null until the first onContactsChanged, which is why the
     * invite button checks it.
     */
    public ArrayList<ContactItem> contacts;
    public View inviteButton;
    /**
     * Club owner set by LoadInviteInfoTask; it stays null if that load fails, and
     * onDuplicateContact then never shows the self-invite message.
     */
    public ClubUserData currentUser;

    public static void launch(Activity activity, int requestCode, long clubId) {
        Intent intent = new Intent(activity, ClubMemberInviteActivity.class);
        intent.putExtra("extra_club_id", clubId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that getContactSource, which dereferences it, works if
        // the base class asks for contacts during its own setup.
        clubRepository = ((AppComponent) CloudApplication.getInstance().getPreferences()).storageModule.createDataApi();

        super.onCreate(savedInstanceState);
        clubId = getIntent().getLongExtra("extra_club_id", -1L);
        if (clubId <= 0) {
            finish();
            return;
        }
        TActionBar actionBar = getTActionBar();
        actionBar.setBackgroundColors(ContextCompat.getColor(this, R.color.white));
        actionBar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_7));
        actionBar.setTitleText(((BaseCloudApplication) AppContext.context).getString(R.string.common_member_invite));
        actionBar.setLeftImageButton(R.drawable.icon_42_close_selector, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        inviteButton = actionBar.addTextButton(R.string.common_invite, R.color.appbar_right_text_btn_etc_color, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores a press made before any selection has arrived.
                if (contacts == null) return;

                TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(ClubMemberInviteActivity.this);
                CancelableTask<Void, Void, OperationResult> inviteTask = new ClubInviteTask();
                inviteTask.stopAndReturn();
                group.addTask(inviteTask);
            }
        });
        // Stays disabled until onContactsChanged receives at least one contact.
        inviteButton.setEnabled(false);

        // Fetches members and sent tickets; until it finishes, this screen has given the picker no
        // duplicate sets or limit.
        loadInviteInfo();
    }

    @Override
    public void onContactsChanged(List<ContactItem> list) {
        // The cast requires the base class to pass an ArrayList; ClubInviteTask later sends this
        // same list object.
        contacts = (ArrayList<ContactItem>) list;
        if (contacts.isEmpty()) {
            inviteButton.setEnabled(false);
            getTActionBar().setTitleText(CloudApplication.getInstance().getString(R.string.common_member_invite));
        } else {
            inviteButton.setEnabled(true);
            // The title shows the count, e.g. three selected contacts fill the format with 3.
            getTActionBar().setTitleText(String.format(CloudApplication.getInstance().getString(R.string.club_member_select_format_and), list.size()));
        }
    }

    @Override
    public void onSelectionLimitReached() {
        CloudToast.showToast(String.format(CloudApplication.getInstance().getString(R.string.club_invite_member_over_max_format_and), 10), Toast.LENGTH_SHORT);
    }

    @Override
    public String getScreenName() {
        return "club.share";
    }

    @Override
    public ClubService.ContactsResult getContactSource() {
        return ((ClubServiceImpl) clubRepository).getContacts();
    }

    @Override
    public void onDuplicateContact(ContactItem item, int flags) {

        // 0 and 1 are the keys LoadInviteInfoTask passes to setUniqueData for existing members and
        // for sent tickets, so each case gets its own message.
        if (flags == 0) {
            String phoneNumber = item.getMdn();
            String name = item.getDisplayName();

            // A match on the current user's own number, or on the display name against the user's
            // email, is reported as inviting oneself rather than as an existing member.
            if (currentUser != null && ((phoneNumber != null && ValidatorUtil.equalsNullSafe(phoneNumber, currentUser.phoneNumber)) ||
                    (name != null && ValidatorUtil.equalsNullSafe(name, currentUser.email)))) {
                CloudToast.showResource(R.string.share_invite_myself_desc, Toast.LENGTH_SHORT);
            } else {
                CloudToast.showResource(R.string.share_alredy_member_desc, Toast.LENGTH_SHORT);
            }
        } else if (flags == 1) {
            CloudToast.showResource(R.string.club_invite_user_already_desc, Toast.LENGTH_SHORT);
        }
    }

    public final void loadInviteInfo() {
        // Queued in this activity's TaskRegistry group, the same group the invite task uses.
        TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(ClubMemberInviteActivity.this);
        CancelableTask<Void, Void, Integer> loadTask = new LoadInviteInfoTask(this);
        loadTask.stopAndReturn();
        group.addTask(loadTask);
    }

    private class ClubInviteTask extends ResultTask<OperationResult> {
        @Override
        public void onStatus(ApiResult status) {
            int code = status.code;

            // Member limit exceeded: reload the invite state
            if (code == 63408) {
                CloudToast.showToast(String.format(CloudApplication.getInstance().getString(R.string.club_invite_member_over_max_format_and), 10), Toast.LENGTH_SHORT);
                // Reloading refreshes the member and ticket sets and recomputes the selection
                // limit.
                loadInviteInfo();
            } else {
                CloudToast.showErrorCode(code, status.message);
            }
        }

        @Override
        public void onSuccess(OperationResult result) {
            CloudToast.showResource(R.string.club_invite_share_complete_desc, Toast.LENGTH_SHORT);
            ClubMemberInviteActivity.this.setResult(RESULT_OK);
            ClubMemberInviteActivity.this.finish();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            ClubMemberInviteActivity.this.showBlockingDialogInternal(true, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    cancel(true);
                    // Result 2 differs from the RESULT_OK set on success, so the caller receives
                    // the two outcomes apart.
                    ClubMemberInviteActivity.this.setResult(2);
                    ClubMemberInviteActivity.this.finish();
                }
            }, ClubMemberInviteActivity.this);
        }

        @Override
        public OperationResult doInBackground(Void... voids) {
            ClubMemberInviteActivity activity = ClubMemberInviteActivity.this;
            ClubService repository = activity.clubRepository;

            // Sends the contacts list as it is held when the background step runs.
            return ((ClubServiceImpl) repository).inviteUsers(activity.clubId, activity.contacts);
        }

        @Override
        public void onPostExecute(OperationResult operationResult) {
            // The dialog is dismissed first, before the base class's own post-execute handling.
            ClubMemberInviteActivity.this.dismissBlocking(ClubMemberInviteActivity.this);
            super.onPostExecute(operationResult);
        }
    }
}
