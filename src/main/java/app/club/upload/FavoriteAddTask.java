/*
 * Adds one media item to favorites as a standalone task, using a token supplied by the caller.
 * doInBackground wraps the item's file data in a one-element list and calls addFavorite on the
 * folder manager, which must be a CloudFolderManagerImpl. Both outcomes first call
 * SafeCallback.notifyDelayed with the token and a delay of 1000. The listener then receives 0 on
 * success or the error code on failure. Unlike the anonymous task in FavoriteAddCallback, the
 * error path here also uses notifyDelayed rather than dismissBlocking.
 */
package app.club.upload;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.MediaData;

import app.api.request.OperationResult;
import app.base.activity.BaseActivity;
import app.cloud.dao.MediaDao;
import app.cloud.folder.inject.CloudFolderManager;
import app.cloud.folder.inject.CloudFolderManagerImpl;
import app.media.cache.ResultCallback;
import app.imageviewer.ListType;
import app.toast.CloudToast;
import app.ui.dialog.CloudDialog;
import app.util.ResultTask;
import app.util3.CancelableDialog;
import app.util3.TaskRegistry;

import java.util.ArrayList;

public final class FavoriteAddTask extends ResultTask {
    public final MediaData mediaData;
    public final CloudFolderManager fileLoader;
    public final BaseActivity activity;
    public final Object token;
    public final MediaDao folderView;
    public final ResultCallback listener;

    public FavoriteAddTask(MediaData mediaData, CloudFolderManager cloudFolderManager, BaseActivity baseActivity, Object obj, MediaDao mediaViewDao, ResultCallback resultCallback) {
        this.mediaData = mediaData;
        fileLoader = cloudFolderManager;
        activity = baseActivity;
        token = obj;
        folderView = mediaViewDao;
        listener = resultCallback;
    }

    public void onErrorCode(int errorCode) {
        SafeCallback.notifyDelayed(activity, token, 1000);
        // 51602 gets the over-max-size message as a dialog tracked by the activity's task group;
        // other codes only get a toast.
        if (errorCode == 51602) {
            TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(activity);
            CancelableDialog messageDialog = CloudDialog.showResourceMessage(activity, R.string.folder_favorite_add_over_max_size_desc);
            taskGroup.addTask(messageDialog);
            messageDialog.showDialog();
        } else {
            CloudToast.showErrorCode(errorCode, null);
        }
        listener.onResult(errorCode);
    }

    public void onSuccess(OperationResult result) {
        SafeCallback.notifyDelayed(activity, token, 1000);
        // The favorite flag is set in memory for every item, and the DAO is updated only for
        // GALLERY items.
        this.mediaData.setFavorite(Boolean.valueOf(true));
        if (this.mediaData.getListType() == ListType.GALLERY) {
            this.folderView.setFavorite(this.mediaData.getItemId(), true);
        }
        this.listener.onResult(0);
    }

    public Object doInBackground(Object[] params) {
        ArrayList<FileData> files = new ArrayList<>();
        files.add(this.mediaData.getFileData());
        return ((CloudFolderManagerImpl) this.fileLoader).addFavorite(files);
    }
}
