/*
 * Dialog cancel handler for the unzip progress dialog; like the close button, it cancels the task
 * with interruption allowed and reports code 106.
 */
package app.browse.main;

import android.content.DialogInterface;

import app.util.ResultTask;

public class UnzipCancelListener implements DialogInterface.OnCancelListener {
    private final UnzipRunnable unzipRunnable;
    private final ResultTask task;

    public UnzipCancelListener(UnzipRunnable unzipRunnable, ResultTask task) {
        this.unzipRunnable = unzipRunnable;
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
        UnzipRunnable.onUnzipFailed(unzipRunnable, 106);
    }
}
