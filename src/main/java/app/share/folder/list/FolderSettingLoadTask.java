package app.share.folder.list;

import app.common.CollectionUtil;
import android.content.DialogInterface;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.share.fragment.SharingFolderSettingFragment;

import app.share.api.ShareFolderApiImpl;
import app.share.api.ShareResults.SendFolderTicketsResult;
import app.share.api.ShareResults.ShareUsersResultAlt;
import app.toast.CloudToast;
import app.util3.CancelableTask;

import java.util.Collection;


/**
 * Loads the share setting data of a folder.<br>
 * Performs next operation if data successfully loaded.
 */
public class FolderSettingLoadTask extends CancelableTask<Void, Void, Integer> {

    public final SharingFolderSettingFragment fragment;

    public SendFolderTicketsResult status;
    public ShareUsersResultAlt info;

    public FolderSettingLoadTask(final SharingFolderSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Integer doInBackground(final Void... params) {
        // Share users are fetched first. status stays null unless that call returns code 0.
        info = ((ShareFolderApiImpl) fragment.shareService).getShareUsers(fragment.file.folderId);
        int resultCode = info.result.code;
        // the second list is loaded only if the first call succeeded
        if (resultCode == 0) {
            status = ((ShareFolderApiImpl) fragment.shareService).getSendFolderTickets(fragment.file.folderId);
            resultCode = status.result.code;
        }
        // This is the code of the last call made, so it is 0 only when both calls succeeded.
        return resultCode;
    }

    @Override
    public void onPostExecute(final Integer resultCode) {
        super.onPostExecute(resultCode);
        // on failure, the shown message depends on the member and pending-invite lists
        if (resultCode != 0) {
            // The progress is dismissed first. When both lists are still empty, the error code is
            // shown and the screen closes; otherwise only a short failure toast appears.
            fragment.unregisterFromActivity();
            if (CollectionUtil.isEmpty((Collection) fragment.adapter.getChildren(fragment.inviteItem))
                    && CollectionUtil.isEmpty((Collection) fragment.adapter.getChildren(fragment.inviteHeader))) {
                CloudToast.showErrorCode(resultCode, null);
                SharingFolderSettingFragment.closeScreen(fragment);
            } else {
                CloudToast.showResource(R.string.share_member_fail_status_desc_and, Toast.LENGTH_SHORT);
            }
            return;
        }
        // both calls succeeded, pass the two result lists to the fragment
        SharingFolderSettingFragment.updateShareLists(fragment, info.getUsers(), status.getTickets());
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // canceling the progress cancels the task
        fragment.showBlockingDialog(true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                // The task is cancelled before the fragment refresh starts.
                cancel(true);
                fragment.refresh();
            }
        });
    }
}
