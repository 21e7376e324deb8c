/*
 * Opens the file of a finished upload task. It builds a FileOpener whose finish callback calls the
 * fragment's unregisterFromActivity, then reads the fileId from the task's UploadResult.
 * Share-folder uploads go through loadThumbnail together with their share-folder id; all other
 * tasks go through downloadFile.
 */
package app.transfer.ui;

import app.base.activity.BaseActivity;
import app.evtano.FileOpener;
import app.transfer.result.UploadResult;
import app.transfer.task.ShareFolderUploadItem;
import app.transfer.task.TransferTask;
import app.transfer.list.holder.RenameHolder;

import kotlin.Unit;

/**
 * Opens the transferred file, through its share folder where it has one.
 */
public class TransferActionHandler implements RenameHolder.RenameListener {

    public final TransferFragment fragment;

    public TransferActionHandler(TransferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Unit handleTransferAction(TransferTask task) {

        this.fragment.isHandledByActivity();

        // requireContext() must be a BaseActivity for this cast to succeed.
        final FileOpener opener = new FileOpener(0L, (BaseActivity) this.fragment.requireContext(),
                new RefreshOnFinishListener(this), null);

        // The task's result must be an UploadResult; any other type fails this cast.
        UploadResult result = (UploadResult) task.getResult();

        // Only share-folder uploads carry a shareFolderId, so they need a separate call.
        if (task instanceof ShareFolderUploadItem) {
            fragment.loadThumbnail(opener, (BaseActivity) fragment.getActivity(),
                    result.fileId, ((ShareFolderUploadItem) task).shareFolderId,
                    11);

        } else {
            fragment.downloadFile(opener, (BaseActivity) fragment.getActivity(),
                    result.fileId, 10);
        }
        return Unit.INSTANCE;
    }
}
