/*
 * Loads the member list of a share in the background for the settings screen and hands the outcome
 * back through the settings fragment. doInBackground asks the share API for the users of the
 * fragment's share folder id. On success, a MemberDismissListener is passed that refills the
 * member section. On an error code, a toast shows and the listener passed refreshes the fragment.
 */
package app.share.folder.list;

import com.skt.prod.cloud.activities.share.fragment.SharedFolderSettingFragment;

import app.api.request.OperationResult;
import app.base.activity.BaseActivity;
import app.share.api.ShareFolderApi;
import app.share.api.ShareResults;
import app.toast.CloudToast;
import app.util.ResultTask;

public class SharedFolderTask extends ResultTask<OperationResult> {
    public final SharedFolderSettingFragment fragment;

    public SharedFolderTask(SharedFolderSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(OperationResult result) {
        // The result is cast to the users result, so a result of another class would throw
        // ClassCastException here.
        SharedFolderSettingFragment.dispatchResult(this.fragment, 1, new MemberDismissListener(this, (ShareResults.ShareUsersResult) result));
    }

    @Override
    public void onErrorCode(int code) {
        CloudToast.showErrorCode(code, null);
        SharedFolderSettingFragment.notifyResult(this.fragment, 1, new BaseActivity.DismissListener() {

            @Override
            public void onDismiss() {
                SharedFolderSettingFragment.refresh(SharedFolderTask.this.fragment);
            }
        });
    }

    @Override
    public OperationResult doInBackground(Void... params) {
        SharedFolderSettingFragment sharedFolderSettingFragment = this.fragment;
        return ((ShareFolderApi) sharedFolderSettingFragment.userProvider).getSharedFolderUsers(sharedFolderSettingFragment.fileData.shareFolderId);
    }
}
