package sync;

import android.util.Log;

import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;

import java.util.ArrayList;
import java.util.List;

import app.cloud.files.api.TrashResults;
import app.cloud.folder.inject.CloudFolderManager;
import app.cloud.folder.inject.CloudFolderManagerImpl;
import app.share.api.ShareResults;
import app.sharefolder.ShareFolder;
import app.sharefolder.ShareFolderManager;
import app.transfer.result.UploadResult;
import app.transfer.task.ShareFolderUploadItem;
import app.transfer.task.TransferTask;
import app.transfer.task.UploadItem;
import app.util2.Logger;
import app.util2.ValidatorUtil;

/**
 * Brings the local file lists up to date with uploads that stopped after the server already
 * holds their object (the result carries an upload URI): the server is asked for the files those
 * uploads left, by name (cloud folders) or by check-upload (share folders), and the files it
 * returns are written into the file database.
 */
public final class TransferSync {
    private static final String TAG = "TransferSync";

    private TransferSync() {
    }

    /**
     * Runs on the caller's thread (the upload executor). Tasks that are not uploads, or whose
     * result has no upload URI, are skipped; an empty selection makes no request.
     */
    public static void syncTransferResults(CloudFolderManager folderManager, ShareFolder shareFolder,
                                           TrashResults trashApi, ShareResults shareApi,
                                           List<? extends TransferTask> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        List<UploadItem> uploads = new ArrayList<>();
        List<ShareFolderUploadItem> shareUploads = new ArrayList<>();
        for (TransferTask task : tasks) {
            if (!(task instanceof UploadItem) || !(task.result instanceof UploadResult)
                    || ValidatorUtil.isEmpty(((UploadResult) task.result).uploadUri)) {
                continue;
            }
            if (task instanceof ShareFolderUploadItem) {
                shareUploads.add((ShareFolderUploadItem) task);
            } else {
                uploads.add((UploadItem) task);
            }
        }

        try {
            if (!uploads.isEmpty() && trashApi != null) {
                long diskId = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getDiskId();
                TrashResults.ItemListResult result = trashApi.requestBatch(diskId, uploads);
                List<FileData> files = result.files;
                if (result.result.code == 0 && files != null && !files.isEmpty()
                        && folderManager instanceof CloudFolderManagerImpl) {
                    ((CloudFolderManagerImpl) folderManager).fileDao.insertFileList(files);
                }
            }
            if (!shareUploads.isEmpty() && shareApi != null) {
                TrashResults.ItemListResult result = shareApi.checkUploadFiles(shareUploads);
                List<FileData> files = result.files;
                if (result.result.code == 0 && files != null && !files.isEmpty()
                        && shareFolder instanceof ShareFolderManager) {
                    ((ShareFolderManager) shareFolder).fileDatabase.insertFileList(files);
                }
            }
        } catch (Exception e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "failed to sync stopped uploads", e);
            }
        }
    }
}
