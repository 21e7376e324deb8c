/*
 * Starts an unzip of the fragment's pending data in a background task behind a cancelable progress
 * dialog, and reports failures, including cancellation, to the user.
 */
package app.browse.main;

import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.model.UnzipFileData;

import app.toast.CloudToast;
import app.ui.dialog.CloudDialog;
import app.util3.CancelableDialog;
import app.util3.TaskRegistry;

public class UnzipRunnable implements Runnable {
    public final FileListFragment fragment;
    public final UnzipFileData.UnzipData data;

    public UnzipRunnable(FileListFragment fragment) {
        this.fragment = fragment;
        // The pending data is taken at construction, so clearing the fragment's field in run does
        // not affect the running task.
        this.data = this.fragment.unzipData;
    }

    @Override
    public void run() {
        UnzipTask task = new UnzipTask(this);

        // The close button and the dialog cancel share the task created just above, so either one
        // cancels this unzip.
        fragment.showProgressDialog(
                R.string.viewer_uncompress_progress,
                R.string.common_close,
                new UnzipCancelClickListener(this, task),
                true,
                new UnzipCancelListener(this, task)
        );

        TaskRegistry.getOrCreateGroup(fragment).addTask(task);
        task.executeDefault();
        fragment.unzipData = null;
    }

    /**
     * Dismisses the progress dialog first; code 106 gives a short toast, and any other code a
     * failure dialog registered with the fragment's task group.
     */
    public static void onUnzipFailed(UnzipRunnable unzipRunnable, int errorCode) {
        unzipRunnable.fragment.dismissProgressDialog();

        // 106: the unzip was cancelled by the user
        if (errorCode == 106) {
            CloudToast.showResource(R.string.viewer_uncompress_progress_desc_and, Toast.LENGTH_SHORT);
        } else {
            TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(unzipRunnable.fragment);
            CancelableDialog dialog = CloudDialog.showResourceMessage(unzipRunnable.fragment.getActivity(), R.string.viewer_uncompress_fail);
            group.addTask(dialog);
            dialog.showDialog();
        }
    }
}
