/*
 * Negative-button handler for the hide-folder confirmation: it reports the task's media list to
 * its listener with a null success list, so nothing is hidden.
 */
package app.club.upload;

import android.content.DialogInterface;

public class CancelClick implements DialogInterface.OnClickListener {

    public final HideFolderTask task;

    public CancelClick(HideFolderTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MediaOperationListener callback = task.callback;
        if (callback != null) {
            callback.onFinished(task.mediaList, null);
        }
    }
}
