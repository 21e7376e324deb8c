/*
 * Background step run after media have been hidden on the server. It removes or deletes the local
 * gallery copies of the hidden items, then reports through the parent HideMediaTask. Afterwards it
 * broadcasts a media change and calls showHideResult if the host is still alive. It then opens a
 * dialog about local files that still exist, with a ConfirmCallback as its dismiss listener.
 */
package app.club.upload;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;

import app.common.CollectionUtil;
import app.files.results.ApiResults;
import app.imageviewer.ListType;
import app.receiver.ImageVideoReceiver;
import e.a.a.b.a.support.ExecutableTask;
import app.ui.dialog.CloudDialog;
import app.util.CloudUtils;
import app.util.Utilities;
import app.util3.CancelableDialog;
import app.util3.TaskRegistry;

public class PrepareHideTask extends ExecutableTask<Void, Void, Object> {

    public final HideMediaTask parent;
    public final ArrayList items;
    public final ApiResults.IdListsResult hiddenResult;

    public PrepareHideTask(HideMediaTask parent, ArrayList items, ApiResults.IdListsResult hiddenResult) {
        this.parent = parent;
        this.items = items;
        this.hiddenResult = hiddenResult;
    }

    @Override public Object doInBackground(Void... params) {
        // Every item is added whether or not anything was deleted for it, so the returned list
        // always equals items.
        ArrayList<MediaData> result = new ArrayList<>();
        for (Object media : items) {
            MediaData data = (MediaData) media;
            result.add(data);

            final ListType type = data.getListType();
            if (type == ListType.GALLERY) {
                // A gallery item whose local file is on external storage only goes through
                // CloudUtils.removeCachedEntry; its file is not deleted here.
                if (data.hasLocalFile() && Utilities.isOnExternalStorage(data.getLocalFile())) {
                    CloudUtils.removeCachedEntry(parent.uploader, data.getLocalId());
                } else if (data.getLocalId() != -1) {
                    parent.uploader.deleteByUniqueId(parent.uploader.getWritableDb(), data.getLocalId());
                    if (data.hasLocalFile()) {
                        CloudUtils.deleteFile(data.getLocalFile());
                    }
                }
            } // gallery
        } // loop all
        return result;
    }

    @Override public void onPostExecute(Object object) {
        ArrayList<MediaData> deleted = (ArrayList<MediaData>) object;

        super.onPostExecute(deleted);
        // Since the list holds every item, the broadcast is sent whenever items is non-empty.
        if (!CollectionUtil.isEmpty(deleted)) {
            ImageVideoReceiver.sendImageVideoChangedBroadcast();
        }

        // If the host is finishing, showHideResult is never called and no dialog appears.
        if (!parent.host.isFinishingOrDestroyed()) {
            parent.showHideResult(parent.mediaList, items, hiddenResult);
            ArrayList<MediaData> failList = new ArrayList<>();
            if (!deleted.isEmpty()) {
                for (MediaData media : deleted) {
                    // Files that still exist count as failures, including external-storage files,
                    // which the background step never deletes.
                    if (media.hasLocalFile() && media.getLocalFile().exists()) {
                        failList.add(media);
                    }
                }
            }

            // Show error message
            if (!failList.isEmpty()) {
                TaskRegistry.TaskGroup group = TaskRegistry.of(parent.host);
                CloudDialog.DialogBuilder builder = new CloudDialog.DialogBuilder(parent.host);
                builder.setBodyMode(100);
                CloudDialog.DialogBuilder messageBuilder = builder.setMessageRes(R.string.hidden_hidden_delete_sd_failed_desc_and);
                messageBuilder.setPositiveButtonRes(R.string.common_yes, null);
                messageBuilder.setNegativeButton(R.string.common_no, null);
                // The ConfirmCallback launches the gallery app when it receives id 1.
                messageBuilder.dismissListener = new ConfirmCallback(this);

                CancelableDialog dialog = messageBuilder.build();
                group.addTask(dialog);
                dialog.show();
            }
        }
    }
}
