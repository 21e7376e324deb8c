/*
 * Calls cancel(true) on the ExitTask it was built with when its dialog is cancelled; ExitTask
 * attaches one to its own blocking dialog.
 */
package com.skt.prod.cloud.activities.share.fragment;

import android.content.DialogInterface;

public class CancelListener implements DialogInterface.OnCancelListener
{
    public final ExitTask exitTask;

    public CancelListener(ExitTask exitTask)
    {
        this.exitTask = exitTask;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        {
            this.exitTask.cancel(true);
        }
    }
}
