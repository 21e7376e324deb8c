/*
 * Background task that asks the server, through FileApiImpl, to delete files for a folder, using
 * the hidden folder manager's token and member sequence. The result picks the next step. A
 * disabled result shows a server error toast and ends the operation. A visible result asks the
 * user first in a yes/no dialog wired to ConfirmDeleteClick and CancelClick. Any other result
 * hides the folder entries at once. Every path that ends without hiding gives the listener the
 * media list with a null success list.
 */
package app.club.upload;

import android.content.DialogInterface;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;

import java.util.ArrayList;
import java.util.List;

import app.api.request.OperationResult;
import app.base.activity.BaseActivity;
import app.common.CollectionUtil;
import app.files.results.ApiResults;
import app.files.results.FileApiImpl;
import image.listener.ImageListener;
import app.toast.CloudToast;
import app.ui.dialog.CloudDialog;
import app.util.ResultTask;
import app.util3.CancelableDialog;
import app.util3.TaskRegistry;

public final class HideFolderTask extends ResultTask<OperationResult> {

    public final ApiResults request;
    public final ImageListener folder;
    public final long folderId;
    public final ArrayList files;
    public final MediaOperationListener callback;
    public final List mediaList;
    public final BaseActivity host;

    public HideFolderTask(ApiResults request, ImageListener folder, long folderId, ArrayList files, MediaOperationListener callback, List mediaList, BaseActivity host) {
        this.request = request;
        this.folder = folder;
        this.folderId = folderId;
        this.files = files;
        this.callback = callback;
        this.mediaList = mediaList;
        this.host = host;
    }

    @Override
    public OperationResult doInBackground(Void... params) {
        // folder must be a CloudHiddenFolderManager and request a FileApiImpl, or these casts
        // throw.
        CloudHiddenFolderManager hideFolderMgr = (CloudHiddenFolderManager) folder;
        final ApiResults api = request;
        // The manager's token is passed as the company code argument.
        String cmpnyCd = hideFolderMgr.token;
        long memberSeq = hideFolderMgr.memberSeq;
        return ((FileApiImpl) api).deleteFiles(cmpnyCd, memberSeq, folderId, files);
    }

    @Override
    public void onErrorCode(int errorCode) {
        // The listener is optional; when present it learns that nothing succeeded.
        CloudToast.showErrorCode(errorCode, null);
        if (callback != null) callback.onFinished(mediaList, null);
    }

    @Override
    public void onSuccess(OperationResult operationResult) {
        ApiResults.ToggleListResultAlt response = (ApiResults.ToggleListResultAlt) operationResult;

        // enabled is checked before visible, so a disabled result never opens the dialog.
        if (!response.enabled) {
            CloudToast.showResource(R.string.error_server_51101, Toast.LENGTH_SHORT);
            if (callback != null) callback.onFinished(mediaList, null);
        } else if (response.visible) {
            // The dialog text warns that the operation may take a long time; yes leads to the same
            // hideFolderEntries call as the else branch, and no reports failure.
            TaskRegistry.TaskGroup group = TaskRegistry.of(host);
            int styleRes = 0;
            int messageRes = R.string.hidden_operation_long_time_question;
            int positiveRes = R.string.common_yes;
            int negRes = R.string.common_no;
            DialogInterface.OnClickListener posClick = new ConfirmDeleteClick(this, response);
            DialogInterface.OnClickListener negClick = new CancelClick(this);
            CancelableDialog dialog = CloudDialog.buildTwoChoiceResDialog(host, styleRes, messageRes, positiveRes, negRes, posClick, negClick, null);
            group.addTask(dialog);
            dialog.show();
        } else {
            CollectionUtil.hideFolderEntries(folder, host, mediaList, this.files, response.entries, folderId, callback);
        }
    }
}
