/*
 * Handles the result of a media transfer check before a hidden-storage operation. It first
 * dismisses the progress dialog. An error or an empty accessible list ends the flow, with null
 * sent to the ItemCallback. Otherwise it groups the blocked accessible media by item id and starts
 * a HiddenStorageCheckTask with that map. The task is registered in the activity's task group.
 */
package app.club.upload;

import app.base.activity.BaseActivity;
import app.cloud.dao.MediaDao;
import app.files.results.ApiResults;
import image.listener.ImageListener;
import app.util.MediaTransferUtil;
import app.util2.CommonUtils;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;
import app.ui.dialog.CloudDialog;
import app.ui.dialog.UploadProgressDialog;
import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class HiddenMediaCallback implements MediaTransferUtil.TransferCallback {
    public final BaseActivity activity;
    public final UploadProgressDialog navigator;
    public final ImageListener folderManager;
    public final ApiResults repository;
    public final MediaDao selection;
    public final ArrayList items;
    public final ItemCallback listener;

    public HiddenMediaCallback(BaseActivity activity, UploadProgressDialog navigator,
                               ImageListener folderManager, ApiResults repository,
                               MediaDao selection, ArrayList items, ItemCallback listener) {
        this.activity = activity;
        this.navigator = navigator;
        this.folderManager = folderManager;
        this.repository = repository;
        this.selection = selection;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onComplete(int errorCode, ArrayList<MediaData> accessibleItems, List<Long> blockedIds) {
        // If the activity is finishing or destroyed, nothing else runs. The dialog stays
        // undismissed, and the listener is never called.
        if (activity.isFinishingOrDestroyed()) return;
        CommonUtils.dismissQuietly(navigator);
        if (errorCode != 0) {
            listener.onDone(items, null);
            // The listener is told first, and then the error dialog is shown for the same code.
            CloudDialog.showErrorDialog(activity, errorCode, null);
        } else if (accessibleItems.isEmpty()) {
            // No error but nothing accessible: the flow ends quietly with a null result and no
            // dialog.
            listener.onDone(items, null);
        } else {
            // Group the blocked items by their item id
            HashMap<Long, ArrayList<MediaData>> keyedItems = new HashMap<>();
            for (MediaData media : accessibleItems) {
                // Unblocked media are left out of the map entirely. For example, blocked items
                // with item ids 7, 7 and 9 produce {7: [a, b], 9: [c]}. If none are blocked, the
                // map is empty but the task still starts.
                if (media.isBlocked()) {
                    if (keyedItems.containsKey(media.getItemId())) {
                        keyedItems.get(media.getItemId()).add(media);
                    } else {
                        ArrayList<MediaData> list = new ArrayList<>();
                        list.add(media);
                        keyedItems.put(media.getItemId(), list);
                    }
                }
            }
            CancelableTask<Void, Void, ApiResults.ToggleListResultAlt> task = new HiddenStorageCheckTask(
                    repository, keyedItems, listener, items, activity, folderManager, selection);
            task.stopAndReturn();
            // Registering the task with the activity's group ties it to that activity.
            TaskRegistry.getOrCreateGroup(activity).addTask(task);
        }
    }
}
