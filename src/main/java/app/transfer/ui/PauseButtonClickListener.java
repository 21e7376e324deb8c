/*
 * Handles taps on the bottom menu's pause/start button. When any transfer is in progress or
 * queued, it logs a pause event and runs a background task that pauses the fragment's scope.
 * Otherwise, when some transfers are paused, it logs a start event and resumes them, asking for
 * storage permissions first if they are missing. The pause task and the permission callback both
 * reach the fragment and the button through this listener's public fields.
 */
package app.transfer.ui;

import android.view.View;
import android.widget.TextView;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import app.base.activity.BaseActivity;
import app.permission2.PermissionManager;
import app.story.download.TransferStatus;
import app.util3.TaskRegistry;

import java.util.EnumSet;

public class PauseButtonClickListener implements View.OnClickListener {
    /**
     * Read by PauseTransferTask and StoragePermissionCallback, so they act on the same fragment
     * and button.
     */
    public final TransferFragment fragment;
    public final TextView view;

    public PauseButtonClickListener(TransferFragment fragment, TextView view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive after the fragment's view is gone do nothing.
        if (!this.fragment.viewDestroyed) {
            // Pausing takes priority: if some transfers run while others are paused, the tap
            // pauses and never resumes.
            if (this.fragment.countStates(EnumSet.of(TransferStatus.PROGRESS, TransferStatus.QUEUED)) > 0) {
                ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(this.fragment.getStatName(), "pause", "tap");
                TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this.fragment);
                PauseTransferTask task = new PauseTransferTask(this);
                task.stopAndReturn();
                group.addTask(task);
            } else if (this.fragment.countStates(EnumSet.of(TransferStatus.PAUSED)) > 0) {
                ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(this.fragment.getStatName(), "start", "tap");
                // Without storage permission, the resume waits for the permission callback; if the
                // host is not a BaseActivity, the tap ends here.
                if (!PermissionManager.isGranted(PermissionManager.storagePermissions)) {
                    if (this.fragment.getActivity() instanceof BaseActivity) {
                        ((BaseActivity) this.fragment.getActivity()).requestAppPermissions(PermissionManager.storagePermissions, new StoragePermissionCallback(this));
                    }
                } else {
                    this.fragment.toggleTransfers(this.view);
                }
            }
        }
    }
}
