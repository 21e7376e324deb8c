/*
 * Builds a hidden-disk entry for a folder's items on a background thread and reports back through
 * a ResultListener. A null item list short-circuits into a prebuilt result carrying code 11003,
 * without calling the folder manager. On success the listener gets the original items list, not
 * the server response. On error it gets only the code.
 */
package app.club.upload;

import app.api.ResultListener;
import app.api.request.OperationResult;
import app.files.results.ApiResults;
import image.listener.ImageListener;
import app.net.task.ApiResult;
import app.util.ResultTask;
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;

import java.util.List;

public final class FolderFetchTask extends ResultTask {
    public final List items;
    public final ImageListener folderManager;
    public final long folderId;
    public final boolean recursive;
    public final ResultListener listener;

    public FolderFetchTask(List items, ImageListener folderManager, long folderId,
                           boolean recursive, ResultListener listener) {
        this.items = items;
        this.folderManager = folderManager;
        this.folderId = folderId;
        this.recursive = recursive;
        this.listener = listener;
    }

    @Override
    public void onErrorCode(int errorCode) {
        // The error code is forwarded untouched. A null listener drops it.
        if (listener != null) listener.onCode(errorCode);
    }

    @Override
    public void onSuccess(OperationResult data) {
        ApiResults.FileListsResult result = (ApiResults.FileListsResult) data;
        if (listener != null) listener.onData(items);
    }

    @Override
    public Object doInBackground(Object[] params) {
        // When items is null, a result is built locally with code 11003 and null payloads, so no
        // request is made. Otherwise folderManager must be a CloudHiddenFolderManager.
        return items == null ? new ApiResults.FileListsResult(
                new ApiResult(11003, null), null, null, null)
                : ((CloudHiddenFolderManager) folderManager).createHiddenDisk(folderId, items, recursive);
    }
}
