/*
 * Handles each flip of the advertising switch. It logs a tap event and creates an
 * AdvertisingUpdateTask carrying the new checked value, then registers the task in the
 * TaskRegistry group keyed by the owning fragment. The task then does the server update and the
 * switch rollback.
 */
package app.autosave.dialog;

import android.widget.CompoundButton;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import app.util3.CancelableTask;
import app.util3.TaskRegistry;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AdvertisingSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final NotificationSettingFragment fragment;

    /**
     * @see CompoundButton.OnCheckedChangeListener#onCheckedChanged(CompoundButton, boolean)
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent("setting.alarm", "adpop", "tap");
        // The group is looked up by the fragment, so tasks from repeated taps all land in the same
        // per-screen group.
        TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(fragment);
        CancelableTask task = new AdvertisingUpdateTask(this, isChecked);
        task.stopAndReturn();
        group.addTask(task);
    }
}
