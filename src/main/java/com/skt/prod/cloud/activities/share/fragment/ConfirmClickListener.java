/*
 * Starts the leave request from the leave-confirmation dialog. It builds an ExitTask that keeps
 * this listener, through which the task reaches the ExitHandler, the adapter's fragment and the
 * chosen FileData, and then adds the task to the fragment's TaskRegistry group.
 */
package com.skt.prod.cloud.activities.share.fragment;

import android.content.DialogInterface;

import com.skt.prod.cloud.model.FileData;

import app.util3.CancelableTask;
import app.util3.TaskRegistry;

public class ConfirmClickListener implements DialogInterface.OnClickListener
{
    public final ExitHandler exitHandler;
    public final FileData fileData;

    public ConfirmClickListener(ExitHandler exitHandler, FileData fileData)
    {
        this.exitHandler = exitHandler;
        this.fileData = fileData;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        {
            TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this.exitHandler.adapter.fragment);
            // The which argument is not checked, so any click delivered here starts the request.
            CancelableTask task = new ExitTask(this);
            task.stopAndReturn();
            taskGroup.addTask(task);
        }
    }
}
