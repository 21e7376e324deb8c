/*
 * Moves items through a shared-folder manager on a background thread. The moved files are reported
 * to a MediaOperationListener, while failedItems is passed through as given.
 */
package app.club.upload;

import app.api.request.OperationResult;
import app.cloud.files.api.TrashResults;
import app.sharefolder.ShareFolder;
import app.sharefolder.ShareFolderManager;
import app.util.CloudUtils;
import app.util.ResultTask;

import java.util.ArrayList;

public final class FolderMoveTask extends ResultTask {
    public final ShareFolder cache;
    public final ArrayList items;
    public final MediaOperationListener listener;
    public final ArrayList failedItems;

    public FolderMoveTask(ShareFolder cache, ArrayList items,
                           MediaOperationListener listener, ArrayList failedItems) {
        this.cache = cache;
        this.items = items;
        this.listener = listener;
        this.failedItems = failedItems;
    }

    @Override
    public void onErrorCode(int errorCode) {
        if (listener != null) listener.onFinished(failedItems, null);
    }

    @Override
    public void onSuccess(OperationResult data) {
        TrashResults.ItemSplitResult result = (TrashResults.ItemSplitResult) data;
        // The reported files come from the move result and are converted to MediaData. On error
        // the second argument is null instead.
        if (listener != null) listener.onFinished(failedItems, CloudUtils.toMediaData(result.files));
    }

    @Override
    public Object doInBackground(Object[] params) {
        // The cache must be a ShareFolderManager for this cast to succeed. The false flag is
        // passed unchanged.
        return ((ShareFolderManager) cache).moveFiles(items, false);
    }
}
