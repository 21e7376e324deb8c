/*
 * Opens the file of the given UploadResult for a duplicate row. It builds a FileOpener whose
 * finish callback calls the fragment's unregisterFromActivity, then passes the result's fileId to
 * the fragment's downloadFile.
 */
package app.transfer.ui;

import app.base.activity.BaseActivity;
import app.evtano.FileOpener;
import app.transfer.result.UploadResult;
import app.transfer.list.holder.DuplicateHolder;

import kotlin.Unit;

/**
 * On Duplicate Listener. Opens the file of the given result
 */
public class TransferStartListener implements DuplicateHolder.DuplicateListener {

    public final TransferFragment fragment;

    public TransferStartListener(TransferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Unit startTransfer(UploadResult result) {

        this.fragment.isHandledByActivity();

        // requireContext() must be a BaseActivity for this cast to succeed.
        final FileOpener opener = new FileOpener(0L, (BaseActivity) this.fragment.requireContext(),
                new ReloadOnFinishListener(this), null);

        fragment.downloadFile(opener, (BaseActivity) fragment.getActivity(),
                result.fileId, 10);

        return Unit.INSTANCE;
    }
}
