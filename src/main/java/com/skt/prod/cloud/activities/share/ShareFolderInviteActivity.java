/*
 * Lets the user pick contacts to invite into a folder share, then sends the invitation. onCreate
 * reads the folder and the people to exclude from the launching intent. A background task then
 * loads the account settings so the user's own entry can join the exclusions before the list data,
 * the selection limit and the invite button are set up. The base contact list reports picks
 * through onContactsChanged, duplicates through onDuplicateContact and overflow through
 * onSelectionLimitReached. inviteContacts first turns the folder into a shared one when it is not
 * yet shared, sends the invitation, and returns the updated folder with RESULT_OK on success.
 */
package com.skt.prod.cloud.activities.share;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.ContactItem;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.share.BaseContactData;

import app.api.PushApiProvider;
import app.api.ShareApiProvider;
import app.api.request.OperationResult;
import app.club.api.ClubService.ContactsResult;
import app.network.api.ApiClient;
import app.network.api.ApiClientImpl;
import app.share.api.ShareFolderApi;
import app.share.api.ShareFolderApiImpl;
import app.auth.CloudAuthManager;
import app.sharefolder.ShareFolder;
import app.sharefolder.ShareFolderManager;
import app.cloud.dao.FileDao;
import app.di.activities.AppComponent;
import app.startup.BaseCloudApplication;
import app.contact.ContactListActivity;
import app.toast.CloudToast;
import app.util.ResultTask;
import app.base.AppContext;
import app.util2.CharSequenceUtil;
import app.util2.ValidatorUtil;
import app.util3.CancelableTask;
import app.util3.InputPatternChecker;
import app.util3.TaskRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.util.CollectionUtils;

public class ShareFolderInviteActivity extends ContactListActivity {
    private static final String EXTRA_SHARE_FOLDER = "extra_share_folder";
    private static final String EXTRA_EXCLUDE_USERS = "extra_exclude_users";
    private static final String EXTRA_EXCLUDE_TICKETS = "extra_exclude_tickets";
    /**
     * Cap on the whole membership, so people already excluded use up part of it; onPostExecute
     * subtracts them when it sets the selection limit.
     */
    private static final int MAX_INVITE_COUNT = 100;

    /**
     * Set by inject before super.onCreate, together with folderStore and contactService.
     */
    public ShareFolderApi folderShareService;
    public ShareFolder folderStore;
    /**
     * Users already in the share. onSuccess creates the list when the intent carried none and
     * appends the account's own entry to it.
     */
    public ArrayList<BaseContactData> excludedUsers;
    public ArrayList<BaseContactData> excludedTickets;
    public FileData shareFolder;
    public ApiClient contactService;

    /**
     * Latest selection reported by onContactsChanged; the invite button sends whatever this holds.
     */
    public ArrayList<ContactItem> selectedContacts;
    /**
     * Created only in the settings task's onPostExecute, and enabled or disabled by
     * onContactsChanged.
     */
    public View inviteButton;
    /**
     * Entry for the signed-in account, set only when the settings label or the email-form account
     * id is non-empty. It raises the selection limit by one and lets onDuplicateContact show the
     * invite-myself message.
     */
    public BaseContactData selfContact;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the services are already set when the base class's
        // onCreate runs.
        inject();

        super.onCreate(savedInstanceState);

        Intent i = getIntent();

        if (i != null) {
            excludedUsers = i.getParcelableArrayListExtra(EXTRA_EXCLUDE_USERS);
            excludedTickets = i.getParcelableArrayListExtra(EXTRA_EXCLUDE_TICKETS);
            shareFolder = i.getParcelableExtra(EXTRA_SHARE_FOLDER);

            // Without a folder there is nothing to invite into, so the screen closes before any
            // setup.
            if (shareFolder == null) {
                finish();
                return;
            }
        }

        final TActionBar actionBar = getTActionBar();
        actionBar.setBackgroundColors(androidx.core.content.ContextCompat.getColor(this, R.color.white));
        actionBar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.gray_7));
        actionBar.setTitleText(getString(R.string.share_invite_folder));

        // check account id
        String accountId = null;

        // The account id is kept only when it has email form; otherwise checkedAccountId stays
        // null and the self entry carries no email.
        String id = ((CloudAuthManager) ((AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences()).getStateMachine()).getAccountId();
        if (id != null && InputPatternChecker.isEmail(id))
            accountId = id;
        final String checkedAccountId = accountId;

        // fetch own account info
        TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
        // Loads the account settings in the background behind a blocking dialog; cancelling that
        // dialog cancels the task and closes the screen.
        CancelableTask<Void, Void, ApiClient.SettingsResult> task = new ResultTask<ApiClient.SettingsResult>() {
            @Override
            public ApiClient.SettingsResult doInBackground(Void... params) {
                return ((ApiClientImpl) contactService).getConfig();
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                showBlockingDialogInternal(true, false, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                        ShareFolderInviteActivity.this.finish();
                    }
                }, ShareFolderInviteActivity.this);
            }

            @Override
            public void onSuccess(ApiClient.SettingsResult result) {
                // startInviteFolder leaves empty lists out of the intent, so the list may be null
                // here and is created before the self entry is added.
                if (excludedUsers == null) {
                    excludedUsers = new ArrayList<>();
                }

                // self info
                final String name = result.getLabel();

                // The self entry is added when either the label or the email id is present; if
                // both are empty, selfContact stays null and no exclusion is added.
                if (!CharSequenceUtil.isEmpty(name) || !CharSequenceUtil.isEmpty(checkedAccountId)) {
                    selfContact = new BaseContactData("", name, checkedAccountId);
                    excludedUsers.add(selfContact);
                }
            }

            @Override
            public void onPostExecute(ApiClient.SettingsResult result) {
                // The close button, the invite button, the list data and the limit are all set up
                // here, after the blocking dialog is dismissed.
                dismissBlocking(ShareFolderInviteActivity.this);
                super.onPostExecute(result);
                actionBar.setLeftImageButton(R.drawable.icon_42_close_selector, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareFolderInviteActivity.this.finish();
                    }
                });
                actionBar.clearButtons();
                inviteButton = actionBar.addTextButton(R.string.common_invite, R.color.appbar_right_text_btn_etc_color, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inviteContacts(selectedContacts);
                    }
                });
                // Stays disabled until onContactsChanged reports a non-empty selection.
                inviteButton.setEnabled(false);
                // Excluded users go in slot 0 and pending tickets in slot 1, the same values
                // onDuplicateContact branches on.
                setUniqueData(0, excludedUsers);
                setUniqueData(1, excludedTickets);
                // The self entry sits in excludedUsers but does not count toward the cap, so one
                // is added back. Example: 4 excluded users including self and 2 tickets give 100 -
                // 4 + 1 - 2 = 95.
                int limit = MAX_INVITE_COUNT;
                limit = excludedUsers != null ? limit - excludedUsers.size() : limit;
                limit = selfContact != null ? limit + 1 : limit;
                limit = excludedTickets != null ? limit - excludedTickets.size() : limit;
                setSelectionLimit(limit);
            }
        };
        // Registered in the activity's task group along with the invite task.
        task.executeDefault();
        group.addTask(task);
    }

    @Override
    public String getScreenName() {
        return "folder.share";
    }

    private void inject() {
        AppComponent appComponent = (AppComponent) CloudApplication.getInstance().getPreferences();
        folderShareService = appComponent.shareFolderApiProvider.get();
        contactService = PushApiProvider.providePushApi(appComponent.apiModule);
        folderStore = appComponent.shareFolderProvider.get();
    }

    /**
     * Only non-empty exclusion lists are put in the intent, so onCreate reads null for empty ones.
     */
    public static void startInviteFolder(Fragment fragment, FileData shareFolder, ArrayList<BaseContactData> excludeUsers, ArrayList<BaseContactData> excludeTickets, int requestCode) {
        Intent i = new Intent(fragment.getContext(), ShareFolderInviteActivity.class);
        i.putExtra(EXTRA_SHARE_FOLDER, shareFolder);
        if (!CollectionUtils.isEmpty((Collection) excludeUsers)) {
            i.putExtra(EXTRA_EXCLUDE_USERS, excludeUsers);
        }

        if (!CollectionUtils.isEmpty((Collection) excludeTickets)) {
            i.putExtra(EXTRA_EXCLUDE_TICKETS, excludeTickets);
        }

        fragment.startActivityForResult(i, requestCode);
    }

    @Override
    public ContactsResult getContactSource() {
        return ((ShareFolderApiImpl) folderShareService).getContacts();
    }

    @Override
    public void onDuplicateContact(ContactItem contact, int type) {
        // For a type 0 duplicate, a match against selfContact's phone or email shows the
        // invite-myself toast, and any other match shows the already-member toast; type 1 shows
        // the already-invited toast.
        if (type == 0) {
            String phone = contact.phoneNumber;
            String email = contact.phoneNumber;

            if (selfContact != null && ((phone != null && ValidatorUtil.equalsNullSafe(phone, selfContact.phoneNumber)) || (email != null && ValidatorUtil.equalsNullSafe(email, selfContact.email))))
                CloudToast.showResource(R.string.share_invite_myself_desc, Toast.LENGTH_SHORT);
            else
                CloudToast.showResource(R.string.share_alredy_member_desc, Toast.LENGTH_SHORT);
        } else if (type == 1) {
            CloudToast.showResource(R.string.club_invite_user_already_desc, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onContactsChanged(List<ContactItem> contacts) {
        // The cast assumes the base list passes an ArrayList. An empty selection restores the
        // plain title; otherwise the title shows the count, for example 3 for three picks.
        selectedContacts = (ArrayList) contacts;
        if (selectedContacts.isEmpty()) {
            inviteButton.setEnabled(false);
            getTActionBar().setTitleText(getString(R.string.share_invite_folder));
        } else {
            inviteButton.setEnabled(true);
            getTActionBar().setTitleText(String.format(getString(R.string.club_member_select_format_and), Integer.valueOf(contacts.size())));
        }
    }

    @Override
    public void onSelectionLimitReached() {
        // The message shows the fixed cap of 100, not the reduced limit computed in onPostExecute.
        CloudToast.showToast(String.format(getString(R.string.club_invite_member_over_max_format_and), Integer.valueOf(MAX_INVITE_COUNT)), Toast.LENGTH_SHORT);
    }

    public final void inviteContacts(final List<ContactItem> contacts) {
        // Cancelling the dialog only marks this signal. The background calls keep running, and
        // onPostExecute then skips all UI work.
        final androidx.core.os.CancellationSignal callback = new androidx.core.os.CancellationSignal();
        showBlockingDialogInternal(true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.cancel();
            }
        }, this);
        TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
        CancelableTask<Void, Void, Void> task = new CancelableTask<Void, Void, Void>() {
            // Starts at 1, so any early return from doInBackground is treated as a failure in
            // onPostExecute.
            public int resultCode = 1;

            @Override
            public Void doInBackground(Void... params) {
                OperationResult result;
                // A folder not yet shared is shared first. On code 0 the flag is set and the local
                // file row is updated, with its children marked as changed.
                if (!shareFolder.sharingYn) {
                    ShareFolderManager manager = (ShareFolderManager) folderStore;
                    result = ((ShareFolderApiImpl) manager.shareFolderApi).shareFolder(shareFolder);
                    if (result.result.code == 0) {
                        shareFolder.sharingYn = true;
                        FileDao fileDao = manager.fileDatabase;
                        fileDao.updateFile(((SQLiteOpenHelper) fileDao.dbHelper).getWritableDatabase(), shareFolder);
                        manager.fileDatabase.updateChildrenChanged(1, shareFolder.folderId, true);
                    }
                } else {
                    result = null;
                }

                // Reached with the flag still false only when sharing was tried and did not return
                // 0. A null result or any code other than 63121 stops before the invite.
                if (!shareFolder.sharingYn) {
                    if (result == null) {
                        return null;
                    }
                    // besides success, result 63121 also lets the invite go ahead
                    int code = result.result.code;
                    if (code != 0 && code != 63121) {
                        return null;
                    }
                }

                // invite attendees
                resultCode = ((ShareFolderApiImpl) folderShareService).invite(shareFolder.folderId, contacts).result.code;
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                if (callback.isCanceled())
                    return;

                dismissBlocking(ShareFolderInviteActivity.this);

                // On success the updated folder is returned under the same extra key the caller
                // used to start this screen.
                if (resultCode == 0) {
                    CloudToast.showResource(R.string.share_complete_invite_desc, Toast.LENGTH_SHORT);

                    // update folder info
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_SHARE_FOLDER, shareFolder);

                    ShareFolderInviteActivity.this.setResult(RESULT_OK, intent);
                    ShareFolderInviteActivity.this.finish();
                } else if (resultCode == 63205) {
                    CloudToast.showErrorCode(resultCode, null);
                } else {
                    CloudToast.showResource(R.string.share_invite_fail_desc_and, Toast.LENGTH_SHORT);
                }
            }
        };
        task.executeDefault();
        group.addTask(task);
    }
}
