/*
 * Cancels the given LoadInviteInfoTask with cancel(true) when the blocking dialog shown for that
 * load is cancelled.
 */
package com.skt.prod.cloud.activities.club;

import android.content.DialogInterface;

public class InviteTaskCancelListener implements DialogInterface.OnCancelListener {
    private final LoadInviteInfoTask task;

    public InviteTaskCancelListener(LoadInviteInfoTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        task.cancel(true);
    }
}
