/*
 * When the blocking dialog is cancelled, cancels the AppRestoreTask that onPreExecute attached it
 * to and finishes that task's activity, so the user leaves the screen instead of waiting.
 */
package com.skt.prod.cloud.activities.phone;

import android.content.DialogInterface;

public class CancelListener implements DialogInterface.OnCancelListener {
    public final AppRestoreTask task;

    public CancelListener(AppRestoreTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
        task.activity.finish();
    }
}
