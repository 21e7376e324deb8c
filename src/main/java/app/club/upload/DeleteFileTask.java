/*
 * Background task that removes one media item from favorites through the folder manager. On
 * success it clears the item's favorite flag, also clears it in local storage for gallery items,
 * and runs onSuccess. On an error code it runs onComplete instead. Both paths then dismiss the
 * host's blocking indicator for tag after one second. onSuccess must be non-null, but onComplete
 * may be null.
 */
package app.club.upload;

import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;

import app.api.request.OperationResult;
import app.base.activity.BaseActivity;
import app.cloud.dao.MediaDao;
import app.cloud.files.api.TrashResults;
import app.cloud.folder.inject.CloudFolderManager;
import app.cloud.folder.inject.CloudFolderManagerImpl;
import app.imageviewer.ListType;
import app.util.ResultTask;

public final class DeleteFileTask extends ResultTask<OperationResult> {

    public final MediaData media;
    public final CloudFolderManager fileManager;
    public final MediaDao storage;
    public final Runnable onSuccess;
    public final BaseActivity host;
    public final Object tag;
    public final Runnable onComplete;

    public DeleteFileTask(MediaData item, CloudFolderManager manager, MediaDao storage, Runnable onSuccess, BaseActivity host, Object callback, Runnable onComplete) {
        this.media = item;
        this.fileManager = manager;
        this.storage = storage;
        this.onSuccess = onSuccess;
        this.host = host;
        this.tag = callback;
        this.onComplete = onComplete;
    }

    @Override public OperationResult doInBackground(Void... params) {
        ArrayList<FileData> files = new ArrayList<>();
        files.add(media.getFileData());
        // The cast requires the manager to be a CloudFolderManagerImpl; the request carries a list
        // of exactly one file.
        return ((CloudFolderManagerImpl) fileManager).removeFavorite(files);
    }

    @Override public void onErrorCode(int errCode) {
        if (onComplete != null) onComplete.run();
        // notifyDelayed does nothing when the host or tag is null or the host is finishing, so the
        // indicator may stay up in those cases.
        SafeCallback.notifyDelayed(host, tag, 1000L);
    }

    @Override public void onSuccess(OperationResult result) {
        TrashResults.ItemsSuccess response = (TrashResults.ItemsSuccess) result;
        this.media.setFavorite(Boolean.valueOf(false));

        // Local storage is updated only for gallery items, keyed by the item's key.
        if (media.getListType() == ListType.GALLERY) {
            storage.setFavorite(media.getKey(), false);
        }

        this.onSuccess.run();
        SafeCallback.notifyDelayed(host, tag, 1000L);
    }
}
