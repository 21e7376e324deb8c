/*
 * Close-button handler for the unzip progress dialog: cancels the task, allowing interruption, and
 * reports code 106 so the cancel toast is shown.
 */
package app.browse.main;

import android.view.View;

import app.util.ResultTask;

public class UnzipCancelClickListener implements View.OnClickListener {
    private final UnzipRunnable unzipRunnable;
    private final ResultTask task;

    public UnzipCancelClickListener(UnzipRunnable unzipRunnable, ResultTask task) {
        this.unzipRunnable = unzipRunnable;
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        task.cancel(true);
        UnzipRunnable.onUnzipFailed(unzipRunnable, 106);
    }
}
