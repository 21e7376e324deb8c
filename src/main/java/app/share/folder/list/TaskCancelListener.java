/*
 * Handles cancellation of the dialog tied to a running settings task. The task is cancelled with
 * interruption allowed, and the settings fragment is then reloaded.
 */
package app.share.folder.list;

import android.content.DialogInterface;

import com.skt.prod.cloud.activities.share.fragment.SharedFolderSettingFragment;

import app.util.ResultTask;

public class TaskCancelListener implements DialogInterface.OnCancelListener {
    public final SharedFolderSettingFragment fragment;
    public final ResultTask task;

    public TaskCancelListener(SharedFolderSettingFragment fragment, ResultTask task) {
        this.fragment = fragment;
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.task.cancel(true);
        SharedFolderSettingFragment.reload(this.fragment);
    }
}
