/*
 * Loads the members a club leader can hand leadership to, behind a cancelable blocking dialog.
 * doInBackground fetches the club's users, drops the owner, and builds delegatableUsers, reusing
 * entries the screen's adapter already holds. onSuccess then replaces the adapter's list or, when
 * nobody is left, toasts and closes the screen. Both onPostExecute and onCancelled clear the
 * activity's delegateRequest, so the field is reset whether the task completes or is cancelled.
 */
package e.a.a.a.a.clubhandlers;

import android.content.DialogInterface;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.club.ClubLeaderDelegateActivity;
import com.skt.prod.cloud.model.ClubDelegatableUserData;
import com.skt.prod.cloud.model.ClubUserData;

import app.club.api.ClubService;
import app.club.api.ClubServiceImpl;
import app.api.request.OperationResult;
import app.util.ResultTask;
import app.toast.CloudToast;
import app.net.task.ApiResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClubLeaderDelegateLoadTask
        extends ResultTask<ClubService.UsersResult> {
    public final ClubLeaderDelegateActivity activity;
    /**
     * Filled only in doInBackground and read in onSuccess; it stays empty when the user request
     * returns a non-zero code.
     */
    public ArrayList<ClubDelegatableUserData> delegatableUsers = new ArrayList<ClubDelegatableUserData>();

    public ClubLeaderDelegateLoadTask(ClubLeaderDelegateActivity activity) {
        this.activity = activity;
    }

    @Override
    public ClubService.UsersResult doInBackground(Void... voids) {
        ClubService.UsersResult result = ((ClubServiceImpl) activity.clubRepository).getClubUsers(
                ClubLeaderDelegateActivity.getClubId(activity)
        );
        if (result.result.code == 0) {
            final List<ClubUserData> clubUsers = result.getUsers();
            // Removes the owner from the returned list so the owner is left out of the candidates;
            // if the owner is not in the list, nothing is removed.
            clubUsers.remove(result.getOwner());
            for (final ClubUserData clubUser : clubUsers) {
                ClubLeaderDelegateActivity.MemberAdapter adapter = activity.adapter;
                long userId = clubUser.clubUserId;
                // Reuse the entry the adapter already holds for this user, if any
                ClubDelegatableUserData user = null;
                // Linear search by clubUserId where the first match wins, so if an id appears
                // twice in the adapter, only its first entry is reused.
                Iterator<ClubDelegatableUserData> iterator = adapter.users.iterator();
                while (iterator.hasNext()) {
                    ClubDelegatableUserData existing = iterator.next();
                    if (existing.clubUserId == userId) {
                        user = existing;
                        break;
                    }
                }
                if (user == null) {
                    // Members the adapter does not hold yet get a new entry built from their user
                    // data.
                    user = new ClubDelegatableUserData(clubUser);
                }
                delegatableUsers.add(user);
            }
        }
        return result;
    }

    @Override
    public void onPostExecute(ClubService.UsersResult usersResult) {
        activity.dismissBlocking(this.activity);

        super.onPostExecute(usersResult);

        this.activity.delegateRequest = null;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        this.activity.showBlockingDialogInternal(
                true, false, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                }, this.activity
        );
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        activity.dismissBlocking(this.activity);
        this.activity.delegateRequest = null;
    }

    @Override
    public void onStatus(ApiResult apiResult) {
        CloudToast.showErrorCode(apiResult.code, apiResult.message);
        // Besides the toast, codes 63301 and 63304 close the screen; other codes leave it open.
        if (apiResult.code == 63301 || apiResult.code == 63304) {
            this.activity.finish();
        }
    }

    @Override
    public void onSuccess(ClubService.UsersResult result) {
        // An empty list means no member other than the owner came back, so there is nobody to
        // delegate to.
        if (delegatableUsers.isEmpty()) {
            CloudToast.showResource(R.string.club_member_delegate_none_exist_desc, Toast.LENGTH_SHORT);
            activity.finish();
        } else {
            ClubLeaderDelegateActivity.MemberAdapter adapter = activity.adapter;
            // Clearing first and then calling addAll replaces the adapter's contents rather than
            // appending, and notifyDataSetChanged redraws the list.
            adapter.users.clear();
            adapter.users.addAll(delegatableUsers);
            adapter.notifyDataSetChanged();
        }
    }
}
