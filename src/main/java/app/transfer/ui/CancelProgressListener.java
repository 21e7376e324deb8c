/*
 * Handles a cancel request on a transfer row. A task in the PROGRESS state needs a yes/no
 * confirmation first; a task in any other state is acted on at once. On either path the holder's
 * handler is cancelled first, then the fragment's startActionTask runs for the item. The dialog is
 * registered in the fragment's TaskRegistry group before it is shown.
 */
package app.transfer.ui;

import android.content.DialogInterface;

import com.skt.prod.cloud.R;

import app.ui.dialog.CloudDialog;
import app.story.download.TransferStatus;
import app.transfer.list.holder.TransferItemHolder;
import app.ui.label.model.TaggedRecord;
import app.util3.CancelableDialog;
import app.util3.TaskRegistry;

/**
 * Asks for confirmation before removing a transfer that is still in progress.
 */
public class CancelProgressListener implements TransferItemHolder.CancelListener {

    public final TransferFragment fragment;

    public CancelProgressListener(TransferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(TransferItemHolder holder, TaggedRecord item) {

        // Only a running transfer asks first; in every other state the dialog step is skipped.
        if (item.payload.state == TransferStatus.PROGRESS) {

            TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(fragment);
            CancelableDialog dialog = CloudDialog.showTwoChoiceResDialog(fragment.requireContext(), 0,
                    R.string.transfer_upload_cancel_question,
                    R.string.common_yes, R.string.common_no,
                    new DialogInterface.OnClickListener() {     // When the user confirms the cancel
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The handler is cancelled before startActionTask, the same order as
                            // the unconfirmed path below.
                            holder.handler.cancel();
                            fragment.startActionTask(item);
                        }
                    },
                    null);

            // Added to the fragment's group before showDialog is called.
            group.addTask(dialog);
            dialog.showDialog();

        } else {
            holder.handler.cancel();
            fragment.startActionTask(item);
        }
    }
}
