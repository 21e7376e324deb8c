/*
 * Runs after a media transfer and then marks one media item as a favorite on the server.
 * onComplete does nothing once the activity is finishing, and otherwise dismisses the progress
 * dialog. On transfer code 0 it registers an anonymous task in the activity's task group that
 * sends the item's file data to addFavorite in the background. Success sets the item's favorite
 * flag, updates the DAO for gallery items and reports 0. Errors show a dialog or a toast and
 * report the code, and a nonzero transfer code skips the favorite request entirely.
 */
package app.club.upload;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.MediaData;

import app.base.activity.BaseActivity;
import app.cloud.dao.MediaDao;
import app.cloud.files.api.TrashResults;
import app.cloud.folder.inject.CloudFolderManager;
import app.cloud.folder.inject.CloudFolderManagerImpl;
import app.media.cache.ResultCallback;
import app.imageviewer.ListType;
import app.toast.CloudToast;
import app.ui.dialog.CloudDialog;
import app.ui.dialog.UploadProgressDialog;
import app.util.MediaTransferUtil;
import app.util.ResultTask;
import app.util2.CommonUtils;
import app.util3.CancelableDialog;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;

import java.util.ArrayList;
import java.util.List;

public final class FavoriteAddCallback implements MediaTransferUtil.TransferCallback {
    public final BaseActivity activity;
    public final UploadProgressDialog favoriteHolder;
    public final MediaData mediaData;
    public final CloudFolderManager fileLoader;
    public final MediaDao folderView;
    public final ResultCallback listener;

    public FavoriteAddCallback(BaseActivity baseActivity, UploadProgressDialog uploadProgressDialog, MediaData mediaData, CloudFolderManager cloudFolderManager, MediaDao mediaViewDao, ResultCallback resultCallback) {
        activity = baseActivity;
        favoriteHolder = uploadProgressDialog;
        this.mediaData = mediaData;
        fileLoader = cloudFolderManager;
        folderView = mediaViewDao;
        listener = resultCallback;
    }

    /**
     * The transfer code i is the only argument read here; both lists are ignored.
     */
    public void onComplete(int i, ArrayList<MediaData> list, List<Long> list2) {
        if (!activity.isFinishingOrDestroyed()) {
            CommonUtils.dismissDialog(favoriteHolder);
            if (i == 0) {
                // A fresh token identifies this operation to SafeCallback, and the same object is
                // later passed to dismissBlocking on error and to notifyDelayed on success.
                Object token = new Object();
                SafeCallback.notifyResult(activity, token);
                TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(activity);
                CancelableTask<Void, Void, TrashResults.ItemsResult> favoriteTask = new ResultTask<TrashResults.ItemsResult>() {
                    public void onErrorCode(final int i) {
                        activity.dismissBlocking(token);
                        // Code 51602 shows the over-max-size message as a dialog added to the
                        // activity's task group; every other code shows a toast. The listener gets
                        // the code either way.
                        if (i == 51602) {
                            TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(activity);
                            CancelableDialog messageDialog = CloudDialog.showResourceMessage(activity, R.string.folder_favorite_add_over_max_size_desc);
                            group.addTask(messageDialog);
                            messageDialog.showDialog();
                        } else {
                            CloudToast.showErrorCode(i, null);
                        }
                        listener.onResult(i);
                    }

                    public void onSuccess(TrashResults.ItemsResult result) {
                        SafeCallback.notifyDelayed(activity, token, 1000);
                        // The in-memory item is always flagged, but the DAO row is written only
                        // when the item comes from the GALLERY list.
                        mediaData.setFavorite(Boolean.valueOf(true));
                        if (mediaData.getListType() == ListType.GALLERY) {
                            folderView.setFavorite(mediaData.getItemId(), true);
                        }
                        listener.onResult(0);
                    }

                    public TrashResults.ItemsResult doInBackground(Void... params) {
                        ArrayList<FileData> files = new ArrayList<>();
                        files.add(mediaData.getFileData());
                        // fileLoader must really be a CloudFolderManagerImpl, or this cast throws.
                        return ((CloudFolderManagerImpl) fileLoader).addFavorite(files);
                    }
                };
                favoriteTask.stopAndReturn();
                taskGroup.addTask(favoriteTask);
                return;
            }
            // A failed transfer shows an error dialog and passes the same code to the listener,
            // with no favorite request.
            CloudDialog.showErrorDialog(activity, i, null);
            listener.onResult(i);
        }
    }
}
