/*
 * Asks the server about the hidden-storage state for a set of item ids, then decides how to
 * proceed. There are three outcomes: storage not enabled shows a toast and ends the flow, visible
 * asks the user first through HiddenOperationConfirm, and otherwise the keyed operation runs at
 * once. Every field is read later by HiddenOperationConfirm, so the task is its shared state.
 */
package app.club.upload;

import android.widget.Toast;

import com.skt.prod.cloud.R;
import app.api.request.OperationResult;
import app.base.activity.BaseActivity;
import app.cloud.dao.MediaDao;
import app.files.results.ApiResults;
import app.files.results.FileApiImpl;
import image.listener.ImageListener;
import app.toast.CloudToast;
import app.ui.dialog.CloudDialog;
import app.util.ResultTask;
import app.common.CollectionUtil;
import app.util3.CancelableDialog;
import app.util3.TaskRegistry;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class HiddenStorageCheckTask extends ResultTask {
    public final ApiResults repository;
    public final HashMap keyedItems;
    public final ItemCallback listener;
    public final List items;
    public final BaseActivity activity;
    public final ImageListener folderManager;
    public final MediaDao selection;

    public HiddenStorageCheckTask(ApiResults repository, HashMap keyedItems,
                                  ItemCallback listener, List items, BaseActivity activity,
                                  ImageListener folderManager, MediaDao selection) {
        this.repository = repository;
        this.keyedItems = keyedItems;
        this.listener = listener;
        this.items = items;
        this.activity = activity;
        this.folderManager = folderManager;
        this.selection = selection;
    }

    @Override
    public void onErrorCode(int errorCode) {
        // Any error ends the flow with a null result. The listener must be non-null.
        listener.onDone(items, null);
    }

    @Override
    public void onSuccess(OperationResult data) {
        ApiResults.ToggleListResultAlt result = (ApiResults.ToggleListResultAlt) data;
        if (!result.enabled) {
            // The not-enabled check comes first, so visible is ignored when storage is not
            // enabled.
            CloudToast.showResource(R.string.hidden_storage_full_desc, Toast.LENGTH_SHORT);
            listener.onDone(items, null);
        } else if (result.visible) {
            CancelableDialog dialog = CloudDialog.buildTwoChoiceResDialog(
                    activity, 0, R.string.hidden_operation_long_time_question,
                    R.string.common_yes, R.string.common_no, null, null,
                    new HiddenOperationConfirm(this, result));
            // The dialog is added to the activity's task group before it is shown.
            TaskRegistry.getOrCreateGroup(activity).addTask(dialog);
            dialog.showDialog();
        } else {
            // No confirmation is needed, so the operation runs with the server's entries flag.
            CollectionUtil.runKeyedOperation(folderManager, selection, activity, items, keyedItems, result.entries, listener);
        }
    }

    @Override
    public Object doInBackground(Object[] params) {
        // The ids sent are the keys of keyedItems, copied into a new list in HashMap iteration
        // order. The token and member sequence come from the hidden-folder singleton, and the disk
        // id comes from the preference singleton.
        return ((FileApiImpl) repository).removeFilesById(
                ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).token,
                ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getDiskId(),
                ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).memberSeq,
                new ArrayList<>(keyedItems.keySet()));
    }
}
