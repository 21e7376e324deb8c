package album.folder.picker;

import android.content.DialogInterface;

/**
 * cancels the task called by the async dialog
 */
public class MergeCancelListener implements DialogInterface.OnCancelListener {
    public final FolderMergeTask task;

    public MergeCancelListener(FolderMergeTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels the merge task with interruption allowed.
        task.cancel(true);
    }
}
