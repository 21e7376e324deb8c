/*
 * Renders an upload row that hit a name clash and lets the user resolve it by renaming. For
 * duplicate codes it marks the file name and tells the user to rename. It also makes the row open
 * a yes/no dialog whose yes choice goes to RenameFileClickListener. Once the row is complete, a
 * tap hands the task to the listener through ActivityActionRunner. The listener is cast to
 * TransferActionHandler, whose fragment supplies the dialog context, the task group and the
 * activity.
 */
package app.transfer.list.holder;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.skt.prod.cloud.R;

import app.action.ActivityActionRunner;
import app.transfer.task.TransferTask;
import app.transfer.ui.RenameFileClickListener;
import app.transfer.ui.TransferActionHandler;
import app.ui.dialog.CloudDialog;
import app.ui.label.model.TaggedRecord;
import app.util3.TaskRegistry;

public class RenameHolder extends TransferErrorHolder {
    public interface RenameListener {
        kotlin.Unit handleTransferAction(TransferTask task);
    }

    public RenameListener listener;

    public RenameHolder(View view, RenameListener listener) {
        super(view);
        this.listener = listener;

    }

    @Override
    public void showError(int errorCode) {
        super.showError(errorCode);
        switch (errorCode) {
            case 51200:
            case 51300:
            case 63127:
            case 63128:
                // The name is built from transferInfo.fileName, not from the view's current text,
                // so repeated binds do not stack the suffix. For example, "a.jpg" shows as
                // "a.jpg(" plus the duplicate label plus ")".
                fileNameView.setText(transferInfo.fileName + "(" + itemView.getContext().getString(R.string.transfer_duplicate_file) + ")");
                statusView.setText(R.string.transfer_upload_rename);
                statusView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.point));
                itemView.setEnabled(true);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TaggedRecord record = item;
                        TransferActionHandler actionHandler = (TransferActionHandler) listener;
                        TaskRegistry.TaskGroup scope = TaskRegistry.getOrCreateGroup(actionHandler.fragment);
                        CloudDialog dialog = CloudDialog.buildTwoChoiceResDialog(actionHandler.fragment.requireContext(), 0,
                                R.string.transfer_upload_rename_question,
                                R.string.common_yes, R.string.common_no,
                                new RenameFileClickListener(actionHandler, record), null, null);
                        // The dialog is added to the fragment's task group before it is shown, so
                        // the group tracks it from the start.
                        scope.addTask(dialog);
                        dialog.showDialog();
                    }
                });


                break;
        }
    }

    @Override
    public void showPausedError(int errorCode) {
        super.showPausedError(errorCode);
        if (errorCode == 100002) {
            statusView.setText(R.string.transfer_device_read_fail_and);
        }
    }

    @Override
    public void showComplete() {
        super.showComplete();
        // Replaces any rename listener that super.showComplete installed through showError for
        // duplicate codes, so a complete row always hands the task to the listener.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransferTask task = transferInfo;
                TransferActionHandler actionHandler = (TransferActionHandler) listener;
                androidx.fragment.app.FragmentActivity activity = actionHandler.fragment.getActivity();
                Runnable action = () -> actionHandler.handleTransferAction(task);
                ActivityActionRunner.INSTANCE.run(activity, action);
            }
        });
    }
}
