/*
 * Deletes cloud items through the folder manager on a background thread and purges the matching
 * entries from the local media cache. It also broadcasts a media-change event and then reports the
 * affected files. doInBackground fills collectedFiles, and onSuccess later converts that list to
 * MediaData for the listener, so the two share state.
 */
package app.club.upload;

import app.api.request.OperationResult;
import app.cloud.dao.MediaDao;
import app.cloud.files.api.TrashResults;
import app.cloud.folder.inject.CloudFolderManager;
import app.cloud.folder.inject.CloudFolderManagerImpl;
import app.content.model.FileWithCount;
import app.receiver.ImageVideoReceiver;
import app.util.CloudUtils;
import app.util.ResultTask;
import app.common.CollectionUtil;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;
import java.util.List;

public final class FileScanTask extends ResultTask {
    public final CloudFolderManager fileSource;
    public final ArrayList items;
    public final MediaDao selection;
    public final MediaOperationListener listener;
    public final ArrayList failedItems;
    /**
     * Filled only inside doInBackground. It stays empty when the delete call returns a nonzero
     * code, in which case onSuccess reports an empty list rather than null.
     */
    public ArrayList<FileData> collectedFiles = new ArrayList<FileData>();

    public FileScanTask(CloudFolderManager fileSource, ArrayList items, MediaDao selection,
                        MediaOperationListener listener, ArrayList failedItems) {
        this.fileSource = fileSource;
        this.items = items;
        this.selection = selection;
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
        // The failedItems list passed in at construction is handed back unchanged as the first
        // argument. The second argument holds the files gathered during the background step.
        if (listener != null) listener.onFinished(failedItems, CloudUtils.toMediaData(collectedFiles));
    }

    @Override
    public Object doInBackground(Object[] params) {
        TrashResults.ItemSplitResult result = ((CloudFolderManagerImpl) fileSource)
                .delete(items, false);
        // Only a zero code touches the cache. The result object is returned either way.
        if (result.result.code == 0) {
            List<FileData> deletedFiles = result.files;
            List<FileWithCount> failedEntries = result.failures;
            collectedFiles.addAll(deletedFiles);
            if (!CollectionUtil.isEmpty(failedEntries)) {
                for (FileWithCount entry : failedEntries) {
                    // Failure entries whose count equals 51205 are handled like deleted files. For
                    // example, two deleted files plus one such failure give three entries to
                    // purge. Entries with any other count, and null entries, are skipped.
                    if (entry != null && entry.count == 51205) collectedFiles.add(entry.file);
                }
            }
            if (!CollectionUtil.isEmpty(collectedFiles)) {
                for (FileData file : collectedFiles) {
                    MediaData media = selection.getMediaByServerId(file.fileId);
                    // The lookup is by server file id, and removal is by the local unique id.
                    // Files with no cached MediaData are skipped.
                    if (media != null) CloudUtils.removeCachedEntry(selection, media.getUniqueId());
                }
                // Sent once for the whole batch, and only when at least one file was collected.
                ImageVideoReceiver.sendImageVideoChangedBroadcast();
            }
        }
        return result;
    }
}
