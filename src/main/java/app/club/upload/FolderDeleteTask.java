/*
 * Deletes items from the hidden folder on a background thread and reports the deleted files to a
 * MediaOperationListener. The deletion result returned by doInBackground reaches onSuccess as an
 * ItemSplitResult.
 */
package app.club.upload;

import app.api.request.OperationResult;
import app.cloud.files.api.TrashResults;
import image.listener.ImageListener;
import app.util.CloudUtils;
import app.util.ResultTask;
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;

import java.util.ArrayList;

public final class FolderDeleteTask extends ResultTask {
    public final ImageListener folderManager;
    public final ArrayList items;
    public final MediaOperationListener listener;
    public final ArrayList failedItems;

    public FolderDeleteTask(ImageListener folderManager, ArrayList items,
                            MediaOperationListener listener, ArrayList failedItems) {
        this.folderManager = folderManager;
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
        // The files come from the server result itself, converted to MediaData. The first argument
        // is always the failedItems list given at construction.
        if (listener != null) listener.onFinished(failedItems, CloudUtils.toMediaData(result.files));
    }

    @Override
    public Object doInBackground(Object[] params) {
        // The folderManager must actually be a CloudHiddenFolderManager, or this cast throws
        // ClassCastException. The false flag is passed through unchanged.
        return ((CloudHiddenFolderManager) folderManager).deleteFiles(items, false);
    }
}
