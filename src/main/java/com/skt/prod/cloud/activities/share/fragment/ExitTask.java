/*
 * Leaves a shared folder in the background. onPreExecute shows a non-cancelable blocking dialog on
 * the fragment. doInBackground calls the exit API and, when the result code is 0, removes the
 * folder from the local file database. onPostExecute unregisters the fragment before handing the
 * result to the base class, and onSuccess and onErrorCode report the outcome. All context comes
 * through the ConfirmClickListener chain to the fragment and its FileData.
 */
package com.skt.prod.cloud.activities.share.fragment;

import androidx.fragment.app.FragmentActivity;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.share.ShareFolderSettingActivity;

import app.api.request.OperationResult;
import app.sharefolder.ShareFolder;
import app.sharefolder.ShareFolderManager;
import app.toast.CloudToast;
import app.util.ResultTask;

public class ExitTask extends ResultTask
{
    public final ConfirmClickListener confirmListener;

    public ExitTask(ConfirmClickListener confirmClickListener)
    {
        super();
        this.confirmListener = confirmClickListener;
    }

    @Override
    public void onPostExecute(OperationResult result)
    {
        {
            this.confirmListener.exitHandler.adapter.fragment.unregisterFromActivity();
            super.onPostExecute(result);
        }
    }

    @Override
    public void onSuccess(OperationResult result)
    {
        {
            FragmentActivity activity = this.confirmListener.exitHandler.adapter.fragment.getActivity();
            // Finishing with the unshared result and showing the toast happen only when the host
            // is ShareFolderSettingActivity; otherwise success shows nothing.
            if(activity instanceof ShareFolderSettingActivity){
                ShareFolderSettingActivity settingActivity = (ShareFolderSettingActivity)activity;
                settingActivity.finishWithUnsharedResult();
                int messageResId = R.string.share_exit_folder_desc_and;
                int duration = 0;
                CloudToast.showResource(messageResId, duration);
            }
        }
    }

    @Override
    public Object doInBackground(Object[] params)
    {
        {
            // Set in the fragment's onCreate and used here as a ShareFolderManager.
            ShareFolder shareFolder = this.confirmListener.exitHandler.adapter.fragment.repository;
            long folderId = this.confirmListener.fileData.shareFolderId;
            // Throws ClassCastException if the repository is any other ShareFolder type.
            ShareFolderManager manager = (ShareFolderManager)shareFolder;
            OperationResult result = manager.shareFolderApi.exitSharedFolder(folderId);
            // Local cleanup runs only for code 0; any other code leaves the database untouched,
            // but the result is still returned.
            if(result.result.code == 0)
            {
                manager.fileDatabase.deleteSharedFolder(folderId);
                manager.fileDatabase.updateChildrenChanged(8, folderId, true);
            }

            return result;
        }
    }

    @Override
    public void onPreExecute()
    {
        {
            SharedFolderSettingFragment folder = this.confirmListener.exitHandler.adapter.fragment;
            boolean cancelable = false;
            ExitTask exitTask = this;
            // The listener lets a cancel of this dialog cancel this task.
            CancelListener cancelListener = new CancelListener(exitTask);
            folder.showBlockingDialog(cancelable, cancelListener);
            super.onPreExecute();
        }
    }

    @Override
    public void onErrorCode(int errorCode)
    {
        {
            CloudToast.showErrorCode(errorCode, null);
        }
    }
}
