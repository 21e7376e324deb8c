/*
 * Starts the leave-shared-folder flow for one settings row. confirmExit logs a stats event, then
 * shows a yes/no dialog whose listener is a ConfirmClickListener carrying this handler and the
 * row's FileData. ConfirmClickListener and ExitTask follow the adapter reference to reach the
 * fragment.
 */
package com.skt.prod.cloud.activities.share.fragment;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.lib.stat.StatManager;

import app.ui.dialog.CloudDialog;
import app.util3.CancelableDialog;
import app.util3.TaskRegistry;

public class ExitHandler implements SharedFolderSettingFragment.ExitHolder.ExitListener
{
    public final SharedFolderSettingFragment.SettingAdapter adapter;

    public ExitHandler(SharedFolderSettingFragment.SettingAdapter settingAdapter)
    {
        this.adapter = settingAdapter;
    }

    public void confirmExit(FileData fileData)
    {
        {
            // The stats event goes through the network service object, cast to StatManager, before
            // the dialog appears.
            String category = "share.receive.setting";
            String action = "leave";
            String label = "tap";
            ((StatManager)CloudApplication.getInstance().getNetworkService()).sendEvent(category, action, label);
        }

        {
            // The dialog is registered in the fragment's task group before showDialog is called.
            TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this.adapter.fragment);
            CancelableDialog dialog = CloudDialog.showTwoChoiceDialog(adapter.fragment.getContext(), adapter.fragment.getContext().getString(R.string.share_exit_question), adapter.fragment.getContext().getString(R.string.share_release_desc), adapter.fragment.getContext().getString(R.string.common_yes), adapter.fragment.getContext().getString(R.string.common_no), new ConfirmClickListener(this, fileData), null);
            taskGroup.addTask(dialog);
            dialog.showDialog();
        }
    }
}
